package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import java.io.Serializable;

/**
 * The acceleration sample offsets (ms within the second) of a fw2 packet: type, then from byte 6
 * one unsigned offset byte per acceleration sample.
 */
public class UnitAccOffset implements Serializable {

    public int length;
    public int[] offset;

    public void parse(int len, byte[] bytes, int startPos) {
        int from = startPos + 6;
        int to = Math.min(startPos + len, bytes.length);
        length = Math.max(0, to - from);
        offset = new int[length];
        for (int i = 0; i < length; i++) {
            offset[i] = bytes[from + i] & 0xFF;
        }
    }
}
