/*
 * Decodes 0x66 packets sent as frames indexed 0 to 30, where the second byte of each frame is its
 * index and each index maps fixed byte ranges to data keys. addDataFrame routes each range to its
 * key and to crc16_bytes. isStart and isEnd mark indexes 0 and 30, and parse adds a fixed acc
 * frequency of 5 to the base result.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_1Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public class Protocol_0x66 extends AbsProtocol {
    public static final String VERSION = "0x66";
    public static final int[] versionCode = {0x66};
    private static final int sEndIndex = 30;

    // the second byte is the frame index; each index has a fixed payload layout
    @Override
    protected void addDataFrame(byte[] rawData) {
        // Masking keeps the index unsigned, so indexes above 30, including byte values above 127,
        // reach the final else branch and are ignored.
        int frameIndex = (rawData[1] & 0xFF);
        if (frameIndex == 0) {
            contactBytes(MetaType.seconds, rawData, 2, 4);
            contactBytes(MetaType.millis, rawData, 6, 2);
            contactBytes(DataType.DataKey.leadOn, rawData, 8, 1);
            contactBytes(DataType.DataKey.activity, rawData, 8, 1);
            contactBytes(DataType.DataKey.rri, rawData, 9, 10);
            // rwl spans two frames: byte 19 here and bytes 2-5 of frame 1, 5 bytes in all.
            contactBytes(DataType.DataKey.rwl, rawData, 19, 1);

        } else if (frameIndex == 1) {
            contactBytes(DataType.DataKey.rwl, rawData, 2, 4);
            contactBytes(DataType.DataKey.hr, rawData, 6, 2);
            // acc likewise spans frames 1 and 2, giving 12 + 3 = 15 bytes.
            contactBytes(DataType.DataKey.acc, rawData, 8, 12);

        } else if (frameIndex == 2) {
            contactBytes(DataType.DataKey.acc, rawData, 2, 3);
            contactBytes(DataType.DataKey.ecg, rawData, 5, 15);

        } else if (3 <= frameIndex && frameIndex <= 28) {
            contactBytes(DataType.DataKey.ecg, rawData, 2, 18);

        } else if (frameIndex == 29) {
            contactBytes(DataType.DataKey.ecg, rawData, 2, 17);

            // crc16_fw is split between byte 19 here and byte 2 of frame 30. This frame's
            // crc16_bytes share is only its 17 ECG bytes.
            contactBytes(MetaType.crc16_fw, rawData, 19, 1);
            contactBytes(MetaType.crc16_bytes, rawData, 2, 17);
            return;

        } else {
            if (frameIndex == 30) {
                contactBytes(MetaType.crc16_fw, rawData, 2, 1);
            }
            return;
        }

        // Frames 0-28 add their whole 18-byte payload to crc16_bytes.
        contactBytes(MetaType.crc16_bytes, rawData, 2, 18);
    }


    @Override
    protected boolean isStart(byte[] rawData) {
        return (rawData[1] & 0xFF) == 0;

    }

    @Override
    protected boolean isEnd(byte[] rawData) {
        return (rawData[1] & 0xFF) == sEndIndex;
    }

    @Override
    protected void initParserManager(MetaParserManager parserManager) {
        super.initParserManager(parserManager);
        parserManager.putParser(DataType.DataKey.acc, new ACCParser_1Bytes());
    }

    @Override
    protected Map<String, Object> parse(boolean isFlash, Map<String, byte[]> dataMap) {
        Map<String, Object> map = super.parse(isFlash, dataMap);
        map.put(DataType.DataKey.accFrequency, 5);
        return map;
    }

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    @Override
    public int[] getProtocolVersionCode() {
        return versionCode;
    }

    public Protocol_0x66(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }
}
