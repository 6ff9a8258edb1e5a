package com.brirotro.sdk.utils;

/** Argument checks of the SDK. */
public class Utils {

    /** The value itself; a null value throws NullPointerException naming the argument. */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " == null");
        }
        return value;
    }
}
