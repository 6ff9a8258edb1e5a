package com.brirotro.sdk.dataparser.newparser.metaparser;

import com.brirotro.sdk.model.Motion;

/**
 * acc as x, y, z of two bytes each, low byte first, holding a 14-bit two's complement value (as
 * in the patch's older 0x35/0x42 frames). The default acc parser of every protocol.
 */
public class ACCParser_2Bytes implements IMetaParser {

    @Override
    public Motion[] parse(byte[] bytes) {
        Motion[] motions = new Motion[bytes.length / 6];
        for (int i = 0; i < motions.length; i++) {
            motions[i] = new Motion(value(bytes, i * 6), value(bytes, i * 6 + 2), value(bytes, i * 6 + 4));
        }
        return motions;
    }

    static int value(byte[] bytes, int lowIndex) {
        int v = ((bytes[lowIndex + 1] & 0xFF) << 8 | (bytes[lowIndex] & 0xFF)) & 0x3FFF;
        return v >= 0x2000 ? v - 0x4000 : v;
    }
}
