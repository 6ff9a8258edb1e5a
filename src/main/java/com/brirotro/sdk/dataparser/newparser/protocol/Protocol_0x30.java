/*
 * Reassembles one 0x30 record from a run of packets whose second byte is a child index from 0 to
 * 29, filing byte ranges under data keys for the base class to decode. isStart and isEnd test that
 * index, and addDataFrame slices each packet according to it. parse adds a fixed accFrequency of 5
 * to the base result. acc bytes are decoded with the one-byte parser set in initParserManager.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_1Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public class Protocol_0x30 extends AbsProtocol {

    public static final String VERSION = "0x30";
    public static final int[] versionCode = {0x30};

    /**
     * 0x1d is child 29, the last packet of a record.
     */
    private static final int sEndIndex = 0x1d;

    public Protocol_0x30(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }


    @Override
    protected void addDataFrame(byte[] packet) {
        // Offsets reach byte 19, so each packet is read as 20 bytes. Across a full record, ecg
        // gathers 6 + 27 × 18 = 492 bytes and acc gathers 3 + 12 + 8 = 23.
        int childIndex = packet[1] & 0xff;
        if (childIndex == 0) {
            contactBytes(MetaType.seconds, packet, 2, 4);
            contactBytes(DataType.DataKey.leadOn, packet, 6, 1);
            contactBytes(DataType.DataKey.activity, packet, 6, 1);
            contactBytes(DataType.DataKey.rri, packet, 7, 10);
            contactBytes(DataType.DataKey.acc, packet, 17, 3);
        } else if (childIndex == 1) {
            contactBytes(DataType.DataKey.acc, packet, 2, 12);
            contactBytes(DataType.DataKey.ecg, packet, 14, 6);
        } else if (2 <= childIndex && childIndex <= 28) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 18);
        } else if (childIndex == 29) {
            contactBytes(DataType.DataKey.acc, packet, 2, 8);
            contactBytes(MetaType.millis, packet, 10, 2);
            contactBytes(DataType.DataKey.hr, packet, 12, 2);
            contactBytes(MetaType.crc16_fw, packet, 14, 2);

            // CRC coverage stops at byte 13 here and leaves out crc16_fw bytes 14 and 15; the
            // early return skips the 18-byte range below.
            contactBytes(MetaType.crc16_bytes, packet, 2, 12);
            return;
        } else {
            // Indexes past 29 add nothing.
            return;
        }

        contactBytes(MetaType.crc16_bytes, packet, 2, 18);
    }

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    @Override
    public int[] getProtocolVersionCode() {
        return versionCode;
    }

    @Override
    protected void initParserManager(MetaParserManager parserManager) {
        super.initParserManager(parserManager);
        parserManager.putParser(DataType.DataKey.acc, new ACCParser_1Bytes());
    }

    @Override
    protected boolean isEnd(byte[] packet) {
        return (packet[1] & 0xff) == sEndIndex;
    }

    @Override
    protected boolean isStart(byte[] packet) {
        return (packet[1] & 0xff) == 0;
    }

    @Override
    protected Map<String, Object> parse(boolean isEnd, Map<String, byte[]> dataCache) {
        Map<String, Object> parse = super.parse(isEnd, dataCache);
        parse.put(DataType.DataKey.accFrequency, 5);
        return parse;
    }
}
