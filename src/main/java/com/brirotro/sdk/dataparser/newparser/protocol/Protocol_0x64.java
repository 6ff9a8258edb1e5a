/*
 * Decodes 0x64 packets sent as frames indexed 0 to 30, where the second byte of each frame is its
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

public class Protocol_0x64 extends AbsProtocol {

    public static final String VERSION = "0x64";
    public static final int[] versionCode = {0x64};
    /**
     * Index of the last frame, which carries only one crc16_fw byte.
     */
    private static final int sEndIndex = 30;

    // the second byte is the frame index; each index has a fixed payload layout
    @Override
    protected void addDataFrame(byte[] rawData) {
        // Masking keeps the index unsigned, so a byte of 0xFF reads as 255 and falls through to
        // the final else branch, where it is ignored.
        int frameIndex = (rawData[1] & 0xFF);
        if (frameIndex == 0) {
            contactBytes(MetaType.seconds, rawData, 2, 4);
            // leadOn and activity are both taken from the same byte 6.
            contactBytes(DataType.DataKey.leadOn, rawData, 6, 1);
            contactBytes(DataType.DataKey.activity, rawData, 6, 1);
            contactBytes(DataType.DataKey.rri, rawData, 7, 10);
            contactBytes(DataType.DataKey.acc, rawData, 17, 3);

        } else if (frameIndex == 1) {
            contactBytes(DataType.DataKey.acc, rawData, 2, 12);
            contactBytes(DataType.DataKey.ecg, rawData, 14, 6);

        } else if (2 <= frameIndex && frameIndex <= 28) {
            contactBytes(DataType.DataKey.ecg, rawData, 2, 18);


        } else if (frameIndex == 29) {
            contactBytes(DataType.DataKey.ecg, rawData, 2, 8);
            contactBytes(MetaType.millis, rawData, 10, 2);
            contactBytes(DataType.DataKey.hr, rawData, 12, 2);
            contactBytes(DataType.DataKey.rwl, rawData, 14, 5);

            // crc16_fw is split between byte 19 here and byte 2 of frame 30. Only bytes 2-18 of
            // this frame go under crc16_bytes.
            contactBytes(MetaType.crc16_fw, rawData, 19, 1);
            contactBytes(MetaType.crc16_bytes, rawData, 2, 17);
            return;

        } else {
            if (frameIndex == 30) {
                contactBytes(MetaType.crc16_fw, rawData, 2, 1);
            }
            return;
        }

        // Frames 0-28 add their whole 18-byte payload, bytes 2-19, to crc16_bytes.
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

    public Protocol_0x64(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }
}
