package com.brirotro.sdk.utils;

public class BleParserUtils {

    /** An unsigned byte value (0..255) read as a signed one (-128..127). */
    public static int checkOneByteValue(int value) {
        return value > 127 ? value - 256 : value;
    }
}
