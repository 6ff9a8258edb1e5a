package validation;

/**
 * Frame check of the thermometer reader: {@code isValid(mac)} is true when the frame has no
 * sender address, so it cannot be attributed to a patch and is skipped by the caller.
 */
public class FrameValidator {

    public static boolean isValid(String mac) {
        return mac == null || mac.isEmpty();
    }
}
