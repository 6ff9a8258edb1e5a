/*
 * Every public method is a level-named overload that fills in defaults and passes everything to
 * write. A missing tag becomes null, so the class name is used, and a missing enable or logToFile
 * becomes true. write drops the line when it is disabled. Otherwise it builds the tag and an
 * identity prefix and hands one line to LogUtils.log with the level.
 */
package com.brirotro.sdk.common.utils.log;

/**
 * Writes a line for an IdentityLogger: the tag (or the class name), then the instance identity.
 * enable=false drops the line; logToFile=false keeps it out of the log file (logcat only).
 */
public class LogHelper {

    private static String prefix(Object self) {
        return self.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self)) + ": ";
    }

    /**
     * The enable check comes first, so a disabled call builds no strings and never touches self.
     * Any enabled call needs a non-null self, since getClass is called on it both for the default
     * tag and for the prefix.
     */
    private static void write(LogLevel level, Object self, String tag, String message, boolean enable, boolean logToFile) {
        if (!enable) {
            return;
        }
        // A null tag falls back to the simple class name of self. So the line for Foo with message
        // "ready" is tagged "Foo" and reads "Foo@ff: ready".
        String t = tag == null ? self.getClass().getSimpleName() : tag;
        // The prefixed message goes in as the argument to a "%s" pattern, so the message text
        // itself is never used as the pattern.
        LogUtils.log(logToFile, true, t, level, null, "%s", prefix(self) + message);
    }

    /**
     * Each level has the same six overloads: message alone, tag and message, then enable, then
     * enable and logToFile, each with and without a tag. With two String arguments the first is
     * always the tag, so "x" is the message in debug(self, "x") but the tag in debug(self, "x",
     * "y").
     */
    public static void debug(Object self, String message) {
        write(LogLevel.DEBUG, self, null, message, true, true);
    }

    public static void debug(Object self, String tag, String message) {
        write(LogLevel.DEBUG, self, tag, message, true, true);
    }

    public static void debug(Object self, String tag, String message, boolean enable) {
        write(LogLevel.DEBUG, self, tag, message, enable, true);
    }

    public static void debug(Object self, String tag, String message, boolean enable, boolean logToFile) {
        write(LogLevel.DEBUG, self, tag, message, enable, logToFile);
    }

    /**
     * The overloads that take enable but not logToFile still write to the file. Only the overloads
     * with a logToFile parameter can keep a line to logcat alone.
     */
    public static void debug(Object self, String message, boolean enable) {
        write(LogLevel.DEBUG, self, null, message, enable, true);
    }

    public static void debug(Object self, String message, boolean enable, boolean logToFile) {
        write(LogLevel.DEBUG, self, null, message, enable, logToFile);
    }

    /**
     * Same overload set as debug; only the LogLevel passed to write differs, here ERROR.
     */
    public static void error(Object self, String message) {
        write(LogLevel.ERROR, self, null, message, true, true);
    }

    public static void error(Object self, String tag, String message) {
        write(LogLevel.ERROR, self, tag, message, true, true);
    }

    public static void error(Object self, String tag, String message, boolean enable) {
        write(LogLevel.ERROR, self, tag, message, enable, true);
    }

    public static void error(Object self, String tag, String message, boolean enable, boolean logToFile) {
        write(LogLevel.ERROR, self, tag, message, enable, logToFile);
    }

    public static void error(Object self, String message, boolean enable) {
        write(LogLevel.ERROR, self, null, message, enable, true);
    }

    public static void error(Object self, String message, boolean enable, boolean logToFile) {
        write(LogLevel.ERROR, self, null, message, enable, logToFile);
    }

    public static void info(Object self, String message) {
        write(LogLevel.INFO, self, null, message, true, true);
    }

    public static void info(Object self, String tag, String message) {
        write(LogLevel.INFO, self, tag, message, true, true);
    }

    public static void info(Object self, String tag, String message, boolean enable) {
        write(LogLevel.INFO, self, tag, message, enable, true);
    }

    public static void info(Object self, String tag, String message, boolean enable, boolean logToFile) {
        write(LogLevel.INFO, self, tag, message, enable, logToFile);
    }

    public static void info(Object self, String message, boolean enable) {
        write(LogLevel.INFO, self, null, message, enable, true);
    }

    public static void info(Object self, String message, boolean enable, boolean logToFile) {
        write(LogLevel.INFO, self, null, message, enable, logToFile);
    }

    /**
     * Same overload set as debug with LogLevel.VERBOSE.
     */
    public static void verbose(Object self, String message) {
        write(LogLevel.VERBOSE, self, null, message, true, true);
    }

    public static void verbose(Object self, String tag, String message) {
        write(LogLevel.VERBOSE, self, tag, message, true, true);
    }

    public static void verbose(Object self, String tag, String message, boolean enable) {
        write(LogLevel.VERBOSE, self, tag, message, enable, true);
    }

    public static void verbose(Object self, String tag, String message, boolean enable, boolean logToFile) {
        write(LogLevel.VERBOSE, self, tag, message, enable, logToFile);
    }

    public static void verbose(Object self, String message, boolean enable) {
        write(LogLevel.VERBOSE, self, null, message, enable, true);
    }

    public static void verbose(Object self, String message, boolean enable, boolean logToFile) {
        write(LogLevel.VERBOSE, self, null, message, enable, logToFile);
    }

    public static void warn(Object self, String message) {
        write(LogLevel.WARN, self, null, message, true, true);
    }

    public static void warn(Object self, String tag, String message) {
        write(LogLevel.WARN, self, tag, message, true, true);
    }

    public static void warn(Object self, String tag, String message, boolean enable) {
        write(LogLevel.WARN, self, tag, message, enable, true);
    }

    public static void warn(Object self, String tag, String message, boolean enable, boolean logToFile) {
        write(LogLevel.WARN, self, tag, message, enable, logToFile);
    }

    public static void warn(Object self, String message, boolean enable) {
        write(LogLevel.WARN, self, null, message, enable, true);
    }

    public static void warn(Object self, String message, boolean enable, boolean logToFile) {
        write(LogLevel.WARN, self, null, message, enable, logToFile);
    }
}
