package util;

/**
 * The clock of the app: the current time in milliseconds since the epoch.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
