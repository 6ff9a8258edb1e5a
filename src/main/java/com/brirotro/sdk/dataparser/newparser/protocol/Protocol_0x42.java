/*
 * Collects one 0x42 sequence of frames numbered 0 to 134 in frame[1] into keyed byte buffers and
 * decodes it. addDataFrame slices each payload by its sequence number into header, acc, acc_times
 * and ecg buffers. parse then runs the base decoding and replaces acc with Motion samples built
 * from the acc, acc_length and acc_times buffers together.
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

public class Protocol_0x42 extends AbsProtocol {
    public final static String TAG        = "Protocol_0x42";
    public final static String VERSION = "0x42";
    public final static int[]   versionCode = {0x42};
    /**
     * This is the sequence number of the final frame, which isEnd matches.
     */
    private final       static int sEndIndex = 134;

    public Protocol_0x42(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    public int[] getProtocolVersionCode() {
        return versionCode;
    }

    @Override
    protected void initParserManager(MetaParserManager metaParserManager) {
        super.initParserManager(metaParserManager);
        // acc is dropped from the parser manager so that parse below decodes it together with
        // acc_length and acc_times.
        metaParserManager.removeParser(DataType.DataKey.acc);
    }
    @Override
    protected void addDataFrame(byte[] frame) {
        // Payload starts at index 2. Full-sequence totals are acc 16 + 89×18 + 2 = 1620 bytes,
        // acc_times 16 + 14×18 + 2 = 270 bytes, and ecg 27×18 + 14 = 500 bytes.
        int sn = frame[1] & 0xFF;
        if (sn == 0) {
            contactBytes(MetaType.seconds, frame, 2, 4);
            contactBytes(MetaType.millis, frame, 6, 2);
            contactBytes(DataType.DataKey.leadOn, frame, 8, 1);
            // leadOn and activity are both taken from the same byte at index 8.
            contactBytes(DataType.DataKey.activity, frame, 8, 1);
            contactBytes(DataType.DataKey.rri, frame, 9, 10);
            contactBytes(MetaType.crc16_bytes, frame, 2, 17);
        } else if (sn == 1) {
            // acc_length appears only in frame 1, at bytes 2 to 3, ahead of 16 acc bytes.
            contactBytes(MetaType.acc_length, frame, 2, 2);
            contactBytes(DataType.DataKey.acc, frame, 4, 16);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (2 <= sn && sn <= 90) {
            contactBytes(DataType.DataKey.acc, frame, 2, 18);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (sn == 91) {
            contactBytes(DataType.DataKey.acc, frame, 2, 2);
            contactBytes(MetaType.acc_times, frame, 4, 16);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (92 <= sn && sn <= 106) {
            int len = 18;
            // Frame 106 holds only the last 2 acc_times bytes, and the CRC region is shortened to
            // match.
            if (sn == 106) {
                len = 2;
            }
            contactBytes(MetaType.acc_times, frame, 2, len);
            contactBytes(MetaType.crc16_bytes, frame, 2, len);
        } else if (107 <= sn && sn <= 133) {
            contactBytes(DataType.DataKey.ecg, frame, 2, 18);
            contactBytes(MetaType.crc16_bytes, frame, 2, 18);
        } else if (sn == 134) {
            contactBytes(DataType.DataKey.ecg, frame, 2, 14);
            // Bytes 16 to 17 are stored as crc16_fw and excluded from crc16_bytes, which covers
            // only the 14 ecg bytes.
            contactBytes(MetaType.crc16_fw, frame, 16, 2);
            contactBytes(MetaType.crc16_bytes, frame, 2, 14);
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
        // accFrequency is the count of decoded Motion samples.
        base_info.put(DataType.DataKey.accFrequency, motions.length);
        // accOffset gets one unsigned int per acc_times byte, which is 270 entries for a full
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
