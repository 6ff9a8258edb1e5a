/*
 * Maps each frame of an 18-frame record, with indices 0 to 17, onto named fields through
 * contactBytes, like the 0x6b record except that frame 1 also carries a 2-byte temperature. Byte 1
 * of each frame is its index: 0 starts the record and 17 ends it. Every data-frame payload is fed
 * to crc16_bytes, and the last frame supplies crc16_fw for comparison. parse sets accFrequency to
 * 5 in the parsed map.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.common;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.dataparser.newparser.protocol.AckHandler;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public abstract class Protocol_0x6c_0xec extends AbsProtocol {

    private final static int sEndIndex = 17;


    public Protocol_0x6c_0xec(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
                contactBytes(DataType.DataKey.activity, dataBytes, 8, 1);
                contactBytes(DataType.DataKey.rri, dataBytes, 9, 10);
                contactBytes(DataType.DataKey.hr, dataBytes, 19, 1);
                break;
            case 1:
                contactBytes(DataType.DataKey.hr, dataBytes, 2, 1);
                contactBytes(DataType.DataKey.rwl, dataBytes, 3, 5);
                // Temperature takes bytes 8 to 9, so acc shifts to bytes 10 to 19, leaving 10 acc
                // bytes here and 28 in total with frame 2.
                contactBytes(DataType.DataKey.temperature, dataBytes, 8, 2);
                contactBytes(DataType.DataKey.acc, dataBytes, 8+2, 10);
                break;
            case 2:
                contactBytes(DataType.DataKey.acc, dataBytes, 2, 18);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Frames 3 to 16 give 252 ecg bytes, and the 6 in frame 17 bring the total to 258.
                contactBytes(DataType.DataKey.ecg, dataBytes, 2, 18);
                break;
            case 17:
                contactBytes(DataType.DataKey.ecg, dataBytes, 2, 6);
                // The firmware CRC follows the 6 trailing ecg bytes at bytes 8 to 9, and only
                // bytes 2 to 7 of this frame are checked.
                contactBytes(MetaType.crc16_fw, dataBytes, 8, 2);
                contactBytes(MetaType.crc16_bytes, dataBytes, 2, 6);

                return;
            default:
                return;
        }
        // Only indices 0 to 16 reach this line, and each adds its full 18-byte payload to the CRC
        // input.
        contactBytes(MetaType.crc16_bytes, dataBytes, 2, 18);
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
        map.put(DataType.DataKey.accFrequency, 5);
        return map;
    }
}
