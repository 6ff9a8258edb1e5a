/*
 * Log priorities whose values match android.util.Log's constants, VERBOSE 2 through ASSERT 7, plus
 * NOTHING at 8 and INTERNAL at 9. LogFileManager switches on them to choose a Log method.
 */
package com.brirotro.sdk.common.utils.log;

import androidx.annotation.Keep;

@Keep
public enum LogLevel {

    VERBOSE(android.util.Log.VERBOSE),
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR),
    ASSERT(android.util.Log.ASSERT),
    NOTHING(android.util.Log.ASSERT + 1),
    INTERNAL(9);

    /**
     * This is an instance method, so it is called through any constant. For example,
     * VERBOSE.valueOf(4) returns INFO. A value outside 2 to 9 throws RuntimeException.
     */
    public LogLevel valueOf(int v) {
        if (NOTHING.value() == v) {
            return NOTHING;
        }

        if (VERBOSE.value() == v) {
            return VERBOSE;
        }

        if (DEBUG.value() == v) {
            return DEBUG;
        }

        if (INFO.value() == v) {
            return INFO;
        }

        if (WARN.value() == v) {
            return WARN;
        }

        if (ERROR.value() == v) {
            return ERROR;
        }

        if (ASSERT.value() == v) {
            return ASSERT;
        }

        if (INTERNAL.value() == v) {
            return INTERNAL;
        }

        throw new RuntimeException("not the value of LogLevel");
    }

    LogLevel(int v) {
        level = v;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public int value() {
        return level;
    }

    int level;

}
