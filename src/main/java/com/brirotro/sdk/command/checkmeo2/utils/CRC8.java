package com.brirotro.sdk.command.checkmeo2.utils;

/**
 * CRC-8 (polynomial x^8 + x^2 + x + 1, initial value 0) over the bytes of an O2 packet.
 */
public class CRC8 {

    public static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }
}
