/*
 * Reassembles one 0x31 record from packets whose second byte is a child index from 0 to 16, filing
 * byte ranges under data keys for the base class to decode. Packets 0 and 1 use the same layout as
 * 0x30. The ecg run is shorter, and the record ends with a packet that carries only the firmware
 * CRC. parse fixes accFrequency at 5, and acc uses the one-byte parser.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_1Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public class Protocol_0x31 extends AbsProtocol {

    public static final String VERSION = "0x31";
    public static final int[] versionCode = {0x31};

    /**
     * Child 16 ends the record.
     */
    private static final int sEndIndex = 0x10;

    public Protocol_0x31(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }


    @Override
    protected void addDataFrame(byte[] packet) {
        // Each packet is read as 20 bytes, with bytes 2 to 19 as payload.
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
        } else if (2 <= childIndex && childIndex <= 14) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 18);
        } else if (childIndex == 15) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 16);
            // The 18-byte CRC range below still runs through these millis bytes 18 and 19.
            contactBytes(MetaType.millis, packet, 18, 2);
        } else if (childIndex == 16) {
            // Only bytes 2 and 3 of this packet are kept, and none of it enters crc16_bytes.
            contactBytes(MetaType.crc16_fw, packet, 2, 2);
            return;
        } else {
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
