package com.brirotro.sdk.common.utils;

/**
 * The 16-bit CRC the patch firmware appends to its data frames (CCITT polynomial 0x1021, start
 * value 0xFFFF, high bit first).
 */
public class CRC16 {

    public static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        if (bytes == null) {
            return crc;
        }
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
