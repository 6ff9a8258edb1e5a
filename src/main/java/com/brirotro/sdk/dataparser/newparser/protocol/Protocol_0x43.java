/*
 * Collects one 0x43 sequence of frames numbered 0 to 121 in frame[1] into keyed byte buffers and
 * decodes it. addDataFrame slices each payload by sequence number into header, hr, rwl, acc,
 * acc_times and ecg buffers. parse runs the base decoding, then rebuilds acc as Motion samples
 * from acc, acc_length and acc_times together and adds per-byte time offsets.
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

public class Protocol_0x43 extends AbsProtocol {
    public final static int[]  versionCode = {0x43};
    public final static String TAG        = "Protocol_0x43";
    public final static String VERSION = "0x43";
    private final       static int sEndIndex = 121;

    public Protocol_0x43(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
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
    protected void initParserManager(MetaParserManager metaParserManager) {
        super.initParserManager(metaParserManager);
        // acc is removed from the parser manager because parse below decodes it with its length
        // and timing buffers.
        metaParserManager.removeParser(DataType.DataKey.acc);
    }

    @Override
    protected void addDataFrame(byte[] frame) {
        // len is used only for the acc_times frames. Full-sequence totals are acc 10 + 89×18 + 8 =
        // 1620 bytes, acc_times 10 + 14×18 + 8 = 270 bytes, and ecg 14×18 + 4 = 256 bytes.
        int sn = frame[1] & 0xFF,len;
        if (sn == 0) {
            contactBytes(MetaType.seconds, frame, 2, 4);
            contactBytes(MetaType.millis, frame, 6, 2);
            contactBytes(DataType.DataKey.leadOn, frame, 8, 1);
            // leadOn and activity share the byte at index 8.
            contactBytes(DataType.DataKey.activity, frame, 8, 1);
            contactBytes(DataType.DataKey.rri, frame, 9, 10);
            // hr is split across frames, with one byte at index 19 here and one at index 2 of
            // frame 1, giving 2 bytes in all; this frame's CRC region covers all 18 payload bytes.
            contactBytes(DataType.DataKey.hr, frame, 19, 1);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (sn == 1) {
            contactBytes(DataType.DataKey.hr, frame, 2, 1);
            contactBytes(DataType.DataKey.rwl, frame, 3, 5);
            // acc_length appears only here, at bytes 8 to 9, after hr and the 5 rwl bytes.
            contactBytes(MetaType.acc_length, frame, 8, 2);
            contactBytes(DataType.DataKey.acc, frame, 10, 10);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (2 <= sn && sn <= 90) {
            contactBytes(DataType.DataKey.acc, frame, 2, 18);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (sn == 91) {
            contactBytes(DataType.DataKey.acc, frame, 2, 8);
            contactBytes(MetaType.acc_times, frame, 10, 10);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (92 <= sn && sn <= 106) {
            len=18;
            // Frame 106 ends acc_times with 8 bytes, and the CRC region shrinks to those 8.
            if (sn == 106) {
                len=8;
            }
            contactBytes(MetaType.acc_times, frame, 2, len);
            contactBytes(MetaType.crc16_bytes, frame, 2, len);
        } else if (107 <= sn && sn <= 120) {
            contactBytes(DataType.DataKey.ecg, frame, 2, 18);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (sn == 121) {
            contactBytes(DataType.DataKey.ecg, frame, 2, 4);
            // The last frame holds 4 ecg bytes followed by crc16_fw at bytes 6 to 7, which is left
            // out of crc16_bytes.
            contactBytes(MetaType.crc16_fw, frame, 6, 2);
            contactBytes(MetaType.crc16_bytes, frame, 2, 4);
        }

    }


    protected boolean isStart(byte[] frame) {
        return (frame[1] & 0xFF) == 0;
    }

    protected boolean isEnd(byte[] frame) {
        return (frame[1] & 0xFF) == sEndIndex;
    }


    @Override
    protected Map<String, Object> parse(boolean isRawData, Map<String, byte[]> map) {
        Map<String, Object> base_info = super.parse(isRawData, map);
        byte[] acc = map.get(DataType.DataKey.acc);
        byte[] acc_lens = map.get(MetaType.acc_length);
        byte[] acc_times = map.get(MetaType.acc_times);
        Motion[] motions = ACCParser_2Bytes_DynamicLength.parse(acc, acc_lens, acc_times);
        base_info.put(DataType.DataKey.acc, motions);
        // accFrequency equals the number of Motion samples decoded.
        base_info.put(DataType.DataKey.accFrequency, motions.length);
        // There is one unsigned accOffset value per acc_times byte, which is 270 for a full
        // sequence.
        int len = acc_times.length;
        int[] times = new int[len];
        for (int i = 0; i < len; i++) {
            times[i] = ByteUtils.toUnsignedInt(acc_times[i]);
        }
        base_info.put(DataType.DataKey.accOffset, times);
        return base_info;
    }

}
