/*
 * Static wrappers that forward a tag and message unchanged to android.util.Log at debug, info,
 * warning or error level.
 */
package com.brirotro.vdiutility;

import android.util.Log;

/**
 * Log helper of the thermometer reader.
 */
public class viLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
