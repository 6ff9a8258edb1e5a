package com.brirotro.sdk.dataparser.newparser.metaparser;

import com.brirotro.sdk.model.Motion;

/**
 * acc of a frame whose sample count travels in acc_length (2 bytes, high first): that many 6-byte
 * samples (see ACCParser_2Bytes), each with its time offset from acc_times (one unsigned byte per
 * sample; later samples reuse the last offset).
 */
public class ACCParser_2Bytes_DynamicLength {

    public static Motion[] parse(byte[] acc, byte[] accLength, byte[] accTimes) {
        if (acc == null || accLength == null || accLength.length < 2) {
            return null;
        }
        int count = Math.min((accLength[0] & 0xFF) << 8 | (accLength[1] & 0xFF), acc.length / 6);
        Motion[] motions = new Motion[count];
        for (int i = 0; i < count; i++) {
            Integer offset = null;
            if (accTimes != null && accTimes.length > 0) {
                offset = accTimes[Math.min(i, accTimes.length - 1)] & 0xFF;
            }
            motions[i] = new Motion(ACCParser_2Bytes.value(acc, i * 6), ACCParser_2Bytes.value(acc, i * 6 + 2),
                    ACCParser_2Bytes.value(acc, i * 6 + 4), offset);
        }
        return motions;
    }
}
