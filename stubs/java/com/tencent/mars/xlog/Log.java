/*
 * Without an Xlog set, lines reach logcat only after setConsoleLogOpen(true); an Xlog set later
 * does not get that flag.
 */
package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent mars-xlog's Log (the native logging library is not served): the static
 * facade the SDK writes through, forwarding to the Xlog set with setLogImp.
 */
public class Log {
    private static Xlog logImp;
    private static boolean consoleLogOpen;

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
        if (logImp != null) {
            logImp.setConsoleLogOpen(0, open);
        }
    }

    public static void v(String tag, String msg) {
        write(Xlog.LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Xlog.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Xlog.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Xlog.LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Xlog.LEVEL_ERROR, tag, msg);
    }

    public static void f(String tag, String msg) {
        write(Xlog.LEVEL_FATAL, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        if (logImp != null) {
            logImp.write(level, tag, msg);
        } else if (consoleLogOpen) {
            android.util.Log.println(Xlog.toAndroidPriority(level), tag, String.valueOf(msg));
        }
    }
}
