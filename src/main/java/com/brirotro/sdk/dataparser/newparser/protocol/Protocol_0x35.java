/*
 * Reassembles one 0x35 record from packets indexed 0 to 223 by their second byte. A record holds a
 * header packet, 3000 acc bytes (16 + 165 × 18 + 14), 500 acc_times bytes (4 + 27 × 18 + 10), then
 * 500 ecg bytes (27 × 18 + 14) and the firmware CRC. initParserManager removes the shared acc
 * parser. parse instead decodes acc from the acc, acc_length and acc_times ranges together,
 * reports the sample count as accFrequency, and reports each acc_times byte as an unsigned offset.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_2Bytes_DynamicLength;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;

import java.util.Map;

public class Protocol_0x35 extends AbsProtocol {

    public static final String VERSION = "0x35";
    public static final int[] versionCode = {0x35};

    private static final int sEndIndex = 0xdf;

    public Protocol_0x35(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }

    @Override
    protected void addDataFrame(byte[] packet) {
        int childIndex = packet[1] & 0xff;
        if (childIndex == 0) {
            contactBytes(MetaType.seconds, packet, 2, 4);
            contactBytes(MetaType.millis, packet, 6, 2);
            contactBytes(DataType.DataKey.leadOn, packet, 8, 1);
            contactBytes(DataType.DataKey.rri, packet, 9, 10);
            // Covers bytes 2 to 18, leaving byte 19 out of the CRC.
            contactBytes(MetaType.crc16_bytes, packet, 2, 17);
            return;
        } else if (childIndex == 1) {
            // Two length bytes come before acc, so this packet contributes only 16 acc bytes.
            contactBytes(MetaType.acc_length, packet, 2, 2);
            contactBytes(DataType.DataKey.acc, packet, 4, 16);
        } else if (2 <= childIndex && childIndex <= 166) {
            contactBytes(DataType.DataKey.acc, packet, 2, 18);
        } else if (childIndex == 167) {
            contactBytes(DataType.DataKey.acc, packet, 2, 14);
            contactBytes(MetaType.acc_times, packet, 16, 4);
        } else if (168 <= childIndex && childIndex <= 195) {
            int byteNum = 18;
            // Child 195 is the last acc_times packet and carries 10 bytes, which brings the
            // acc_times total to 500.
            if (childIndex == 195) {
                byteNum = 10;
            }
            contactBytes(MetaType.acc_times, packet, 2, byteNum);

            contactBytes(MetaType.crc16_bytes, packet, 2, byteNum);
            return;
        } else if (196 <= childIndex && childIndex <= 222) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 18);
        } else if (childIndex == 223) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 14);
            contactBytes(MetaType.crc16_fw, packet, 16, 2);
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
        // Removed so that acc is decoded in parse below from three ranges instead of by the shared
        // parser.
        parserManager.removeParser(DataType.DataKey.acc);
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

        // Reads raw ranges from dataCache, not from the decoded map, because acc has no registered
        // parser.
        byte[] acc = dataCache.get(DataType.DataKey.acc);
        byte[] accLength = dataCache.get(MetaType.acc_length);
        byte[] accTime = dataCache.get(MetaType.acc_times);
        Motion[] motionArr = ACCParser_2Bytes_DynamicLength.parse(acc, accLength, accTime);
        // When the decoder returns null, neither acc nor accFrequency is set here.
        if (motionArr != null) {
            parse.put(DataType.DataKey.acc, motionArr);
            parse.put(DataType.DataKey.accFrequency, motionArr.length);
        }

        if (accTime != null) {
            int[] offset = new int[accTime.length];
            for (int i = 0; i < offset.length; i++) {
                // Read as unsigned, so byte 0xC8 becomes 200 instead of -56.
                offset[i] = ByteUtils.toUnsignedInt(accTime[i]);
            }
            parse.put(DataType.DataKey.accOffset, offset);
        }
        return parse;
    }

}
