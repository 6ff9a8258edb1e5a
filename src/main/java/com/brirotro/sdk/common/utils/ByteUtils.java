package com.brirotro.sdk.common.utils;

/**
 * Byte helpers of the SDK's parsers: unsigned reads (big-endian), hex text, array joins.
 */
public class ByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /** The bytes as one unsigned big-endian number. */
    public static int byte2UnsignedInt(byte... bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int twoByteToUnsignedInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** The int as 4 big-endian bytes. */
    public static byte[] int2Byte(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] intArray2ByteArray(int[] data) {
        if (data == null) return null;
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) data[i];
        }
        return result;
    }

    /** Hex text such as "3FFF" to its bytes. */
    public static byte[] stringToBytes(String hex) {
        if (hex == null) return EMPTY_BYTES;
        hex = hex.replace(" ", "");
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /** The bytes as hex text separated by spaces. */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        return byteToString(bytes);
    }

    /** The bytes as hex text without separators. */
    public static String getRawData(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) return b;
        if (b == null) return a;
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
