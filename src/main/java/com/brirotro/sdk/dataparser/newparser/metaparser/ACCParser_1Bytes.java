package com.brirotro.sdk.dataparser.newparser.metaparser;

import com.brirotro.sdk.model.Motion;

/** acc as x, y, z of one signed byte each. */
public class ACCParser_1Bytes implements IMetaParser {

    @Override
    public Motion[] parse(byte[] bytes) {
        Motion[] motions = new Motion[bytes.length / 3];
        for (int i = 0; i < motions.length; i++) {
            motions[i] = new Motion(bytes[i * 3], bytes[i * 3 + 1], bytes[i * 3 + 2]);
        }
        return motions;
    }
}
