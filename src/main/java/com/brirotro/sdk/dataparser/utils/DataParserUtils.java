package com.brirotro.sdk.dataparser.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers of the patch frames: the 2-byte sum that ends a frame, and the 6-byte patch date.
 */
public class DataParserUtils {

    /** A big-endian signed 16-bit ECG value. */
    public static int getECG(byte hi, byte lo) {
        int value = ((hi & 0xFF) << 8) | (lo & 0xFF);
        return value > 32767 ? value - 0x10000 : value;
    }

    /** The sum the frame carries in its last two bytes (big-endian). */
    public static int readFirmwareCheckSum(byte[] values) {
        int n = values.length;
        return ((values[n - 2] & 0xFF) << 8) | (values[n - 1] & 0xFF);
    }

    /** The low 16 bits of the sum of every byte before the last two. */
    public static int calculateCheckSum(byte[] values) {
        int sum = 0;
        for (int i = 0; i < values.length - 2; i++) {
            sum += values[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    public static boolean checkSumOK(byte[] values) {
        return values != null && values.length > 2 && readFirmwareCheckSum(values) == calculateCheckSum(values);
    }

    /** Year since 2000, month, day, hour, minute, second; null when it is no valid date. */
    public static Date getDate(byte[] bytes) {
        if (bytes == null || bytes.length < 6) {
            return null;
        }
        int month = bytes[1] & 0xFF, day = bytes[2] & 0xFF, hour = bytes[3] & 0xFF, minute = bytes[4] & 0xFF, second = bytes[5] & 0xFF;
        if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 59) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + (bytes[0] & 0xFF), month - 1, day, hour, minute, second);
        return c.getTime();
    }
}
