package app.util;

import android.util.Log;

/**
 * The log sink that {@link LogHelper} writes through: each level goes to the matching
 * {@link android.util.Log} priority.
 */
final class Logger {

    private Logger() {
    }

    static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
