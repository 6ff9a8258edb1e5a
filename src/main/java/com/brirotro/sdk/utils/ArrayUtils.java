package com.brirotro.sdk.utils;

/**
 * Joins byte arrays.
 */
public class ArrayUtils {

    /** a followed by b; a null part counts as empty. */
    public static byte[] contact(byte[] a, byte[] b) {
        byte[] x = a == null ? new byte[0] : a;
        byte[] y = b == null ? new byte[0] : b;
        byte[] result = new byte[x.length + y.length];
        System.arraycopy(x, 0, result, 0, x.length);
        System.arraycopy(y, 0, result, x.length, y.length);
        return result;
    }
}
