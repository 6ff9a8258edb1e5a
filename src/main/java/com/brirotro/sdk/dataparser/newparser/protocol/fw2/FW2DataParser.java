package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.model.Motion;

/**
 * The sample fields of the second-generation (fw2) units: ECG as signed 16-bit values, high byte
 * first; acceleration as x, y, z of signed 16-bit values, high byte first.
 */
public class FW2DataParser {

    public static int[] parseEcg(byte[] bytes) {
        int[] ecg = new int[bytes.length / 2];
        for (int i = 0; i < ecg.length; i++) {
            ecg[i] = (short) ((bytes[i * 2] & 0xFF) << 8 | (bytes[i * 2 + 1] & 0xFF));
        }
        return ecg;
    }

    public static Motion[] parseAcc(byte[] bytes) {
        Motion[] motions = new Motion[bytes.length / 6];
        for (int i = 0; i < motions.length; i++) {
            int at = i * 6;
            motions[i] = new Motion(int16(bytes, at), int16(bytes, at + 2), int16(bytes, at + 4));
        }
        return motions;
    }

    private static int int16(byte[] bytes, int at) {
        return (short) ((bytes[at] & 0xFF) << 8 | (bytes[at + 1] & 0xFF));
    }
}
