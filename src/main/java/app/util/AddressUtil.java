package app.util;

import java.util.Locale;

/**
 * Bluetooth address forms.
 */
public class AddressUtil {

    /** The address a device announces under a protocol version, normalised to upper case. */
    public static String derive(int protocolVersion, String address) {
        return address.toUpperCase(Locale.US);
    }
}
