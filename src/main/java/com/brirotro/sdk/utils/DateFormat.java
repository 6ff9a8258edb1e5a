package com.brirotro.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The SDK's date pattern for log and record times, and parsing of date text to milliseconds.
 */
public class DateFormat {
    public static final String sPattern = "yyyy-MM-dd HH:mm:ss.SSS";

    /** The time of the text read in the pattern. */
    public static long parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
    }
}
