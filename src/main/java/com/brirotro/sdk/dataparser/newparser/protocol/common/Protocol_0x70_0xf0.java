/*
 * Maps a short record of four frames, with indices 0 to 3, onto named fields: a timestamp, lead
 * state, RR intervals, heart rate, rwl and 30 acc bytes, with no activity or ecg. The base parser
 * setup is extended so acc is decoded by ACCParser_1Bytes. Frames 0 to 2 each add their 18-byte
 * payload to the CRC input, and frame 3 carries only the 2-byte firmware CRC. parse reports an
 * accFrequency of 10.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.common;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_1Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public abstract class Protocol_0x70_0xf0 extends AbsProtocol {

    /**
     * The record spans four frames (0 to 3).
     */
    private final static int sEndIndex = 3;


    public Protocol_0x70_0xf0(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }

    // Byte 1 holds the frame index; the payload starts at byte 2.
    @Override
    protected void addDataFrame(byte[] dataBytes) {
        switch (dataBytes[1] & 0xff) {
            case 0:
                contactBytes(MetaType.seconds, dataBytes, 2, 4);
                contactBytes(MetaType.millis, dataBytes, 6, 2);
                contactBytes(DataType.DataKey.leadOn, dataBytes, 8, 1);
                contactBytes(DataType.DataKey.rri, dataBytes, 9, 10);
                contactBytes(DataType.DataKey.hr, dataBytes, 19, 1);
                break;
            case 1:
                contactBytes(DataType.DataKey.hr, dataBytes, 2, 1);
                contactBytes(DataType.DataKey.rwl, dataBytes, 3, 5);
                contactBytes(DataType.DataKey.acc, dataBytes, 8, 12);
                break;
            case 2:
                contactBytes(DataType.DataKey.acc, dataBytes, 2, 18);
                break;
            case 3:
                // Frame 3 adds nothing to crc16_bytes, so the CRC input is the 3 × 18 = 54 payload
                // bytes of frames 0 to 2.
                contactBytes(MetaType.crc16_fw, dataBytes, 2, 2);
                return;
            default:
                return;
        }
        contactBytes(MetaType.crc16_bytes, dataBytes, 2, 18);
    }

    @Override
    protected void initParserManager(MetaParserManager parserManager) {
        super.initParserManager(parserManager);
        // Called after super.initParserManager, so the base registrations run before the acc
        // parser is put.
        parserManager.putParser(DataType.DataKey.acc, new ACCParser_1Bytes()  );
    }

    @Override
    protected boolean isEnd(byte[] dataBytes) {
        return (dataBytes[1] & 0xff) == sEndIndex;
    }

    @Override
    protected boolean isStart(byte[] dataBytes) {
        return (dataBytes[1] & 0xff) == 0;
    }

    @Override
    protected Map<String, Object> parse(boolean lastPercent, Map<String, byte[]> dataBytes) {
        Map<String, Object> map = super.parse(lastPercent, dataBytes);
        map.put(DataType.DataKey.accFrequency, 10);
        return map;
    }
}
