package com.brirotro.sdk.command.vv330_1;

/**
 * Parameter keys of the time-zone write (type 2035).
 */
public class WriteTimeZone {
    /** the offset from UTC, in seconds */
    public static final String Key_timeZone = "timeZone";
}
