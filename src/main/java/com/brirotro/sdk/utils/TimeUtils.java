package com.brirotro.sdk.utils;

/**
 * Patch clock values: seconds since the epoch as 4 big-endian bytes.
 */
public class TimeUtils {

    public static byte[] time2Bytes(int seconds) {
        return new byte[]{(byte) (seconds >>> 24), (byte) (seconds >>> 16), (byte) (seconds >>> 8), (byte) seconds};
    }

    public static long bytes2Time(byte b0, byte b1, byte b2, byte b3) {
        return ((long) (b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }
}
