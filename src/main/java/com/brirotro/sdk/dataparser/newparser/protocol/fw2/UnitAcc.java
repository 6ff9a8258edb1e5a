package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Motion;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An acceleration block of a fw2 packet: type (its code is the sampling frequency: 0x0A, 0x19,
 * 0x32, 0x7D; 0x47 carries the frequency in byte 6), block number (byte 1), kind (byte 5), then
 * x, y, z samples (FW2DataParser.parseAcc) from byte 7 to the end of the block.
 */
public class UnitAcc implements Serializable {

    public byte type;
    public int blockNum;
    public int accFrequency;
    public Motion[] acc = new Motion[0];

    public UnitAcc(byte type) {
        this.type = type;
    }

    public void parse(int len, byte[] bytes, int startPos) {
        blockNum = ByteUtils.byte2UnsignedInt(bytes[startPos + 1]);
        int code = type & 0xFF;
        accFrequency = code == 0x47 ? ByteUtils.byte2UnsignedInt(bytes[startPos + 6]) : code;
        int from = startPos + 7;
        int to = Math.min(startPos + len, bytes.length);
        if (to > from) {
            acc = FW2DataParser.parseAcc(Arrays.copyOfRange(bytes, from, to));
        }
    }
}
