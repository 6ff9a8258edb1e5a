/*
 * Reassembles one reading that arrives as two frame sequences, one whose frames begin with byte
 * 0x40 and one whose frames begin with 0x41, and decodes it as a single result. The outer class
 * routes each frame to one of two private inner collectors, which slice their frames by sequence
 * number (frame[1]) into keyed byte buffers. Both collectors share mMixMetaDataMap: the 0x40 side
 * stores its finished buffers there and acknowledges, and the 0x41 side merges its own buffers in
 * and passes the combined map to the outer onFinishCollect, so the 0x40 sequence has to finish
 * first.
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

import java.util.HashMap;
import java.util.Map;

public class Protocol_0x40_0x41 extends AbsProtocol {
    public final static String VERSION    = "0x40_0x41";
    public final static int[]  versionCode = {0x40, 0x41};

    private Protocol_0x40 mProtocol_0x40;
    private Protocol_0x41 mProtocol_0x41;

    /**
     * Holds the 0x40 half's collected buffers until the 0x41 half finishes; it is emptied on a
     * 0x40 start frame, after a 0x41 end frame, in clear(), and by the 0x40 collector's error and
     * finish handlers.
     */
    Map<String, byte[]> mMixMetaDataMap;

    public Protocol_0x40_0x41(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
        mProtocol_0x40 = new Protocol_0x40(device, ackHandler, callback);
        mProtocol_0x41 = new Protocol_0x41(device, ackHandler, callback);
        mMixMetaDataMap = new HashMap<>();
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
        // acc is taken out of the parser manager so that parse below can decode it together with
        // acc_length and acc_times, which come from different halves.
        metaParserManager.removeParser(DataType.DataKey.acc);
    }

    @Override
    protected boolean check(boolean isRawData) {
        // Returns true unconditionally, so this class adds no validation of its own at this step.
        return true;
    }

    @Override
    protected Map<String, Object> parse(boolean isRawData, Map<String, byte[]> map) {
        // Runs on the merged map: acc comes from both halves (0x40 frames 28 to 227, then 0x41
        // frames 0 to 166), acc_length only from 0x40 frame 28, and acc_times only from 0x41
        // frames 166 to 227.
        Map<String, Object> base_info = super.parse(isRawData, map);
        byte[] acc = map.get(DataType.DataKey.acc);
        byte[] acc_lens = map.get(MetaType.acc_length);
        byte[] acc_times = map.get(MetaType.acc_times);
        Motion[] motions = ACCParser_2Bytes_DynamicLength.parse(acc, acc_lens, acc_times);
        base_info.put(DataType.DataKey.acc, motions);
        // accFrequency is the number of decoded Motion samples, not a rate computed from
        // timestamps.
        base_info.put(DataType.DataKey.accFrequency, motions.length);
        // There is one accOffset entry per acc_times byte, read as unsigned; a full 0x41 sequence
        // supplies 9 + 60×18 + 5 = 1094 such bytes.
        int len = acc_times.length;
        int[] times = new int[len];
        for (int i = 0; i < len; i++) {
            times[i] = ByteUtils.toUnsignedInt(acc_times[i]);
        }
        base_info.put(DataType.DataKey.accOffset, times);
        return base_info;
    }

    @Override
    protected void addDataFrame(byte[] frame) {
    }

    @Override
    public void addFrame(byte[] frame) {
        // Frames whose first byte is 0x40 go to the 0x40 collector; every other frame, not only
        // 0x41, goes to the 0x41 collector.
        if ((frame[0] & 0xFF) == 0x40) {
            // A 0x40 start frame (sequence number 0) drops any leftover mixed data before the new
            // pair begins.
            if (mProtocol_0x40.isStart(frame)) {
                mMixMetaDataMap.clear();
            }
            mProtocol_0x40.addFrame(frame);
        } else {
            mProtocol_0x41.addFrame(frame);
            // This is checked after the frame is handed on, so the 0x41 collector receives its end
            // frame before the shared map is emptied for the next pair.
            if (mProtocol_0x41.isEnd(frame)) {
                mMixMetaDataMap.clear();
            }
        }
    }

    @Override
    protected boolean isStart(byte[] frame) {
        // Both return false; start and end are detected for each half by the inner collectors
        // inside addFrame.
        return false;
    }

    @Override
    protected boolean isEnd(byte[] frame) {
        return false;
    }

    @Override
    protected void clear() {
        super.clear();
        mMixMetaDataMap.clear();
        mProtocol_0x40.clear();
        mProtocol_0x41.clear();
    }

    private class Protocol_0x40 extends AbsProtocol {
        public final static String VERSION    = "0x40";
        public final        int[]  versionCode = {0x40};

        /**
         * This is the sequence number of the last 0x40 frame, so one sequence runs from frame 0 to
         * frame 227.
         */
        private final static int sEndIndex =  227;

        public Protocol_0x40(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
        protected void addDataFrame(byte[] frame) {
            // Bytes 0 and 1 are type and sequence number, and payload starts at index 2. Across a
            // full sequence, ecg takes 27×18 + 14 = 500 bytes and acc takes 2 + 198×18 + 10 = 3576
            // bytes.
            int sn = frame[1] & 0xFF;
            if (sn == 0) {
                contactBytes(MetaType.seconds, frame, 2, 4);
                contactBytes(MetaType.millis, frame, 6, 2);
                contactBytes(DataType.DataKey.leadOn, frame, 8, 1);
                contactBytes(DataType.DataKey.rri, frame, 9, 10);
                // The CRC region is the 17 bytes from index 2 (seconds, millis, leadOn, rri); byte
                // 19 is outside it.
                contactBytes(MetaType.crc16_bytes, frame, 2, 17);
            } else if (1 <= sn && sn <= 27) {
                contactBytes(DataType.DataKey.ecg, frame, 2, 18);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (sn == 28) {
                contactBytes(DataType.DataKey.ecg, frame, 2, 14);
                // acc_length is read only here, at bytes 16 to 17, between the last ecg bytes and
                // the first two acc bytes.
                contactBytes(MetaType.acc_length, frame, 16, 2);
                contactBytes(DataType.DataKey.acc, frame, 18, 2);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (29 <= sn && sn <= 226) {
                contactBytes(DataType.DataKey.acc, frame, 2, 18);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (sn == sEndIndex) {
                contactBytes(DataType.DataKey.acc, frame, 2, 10);
                // Bytes 12 and 13 are stored as crc16_fw and left out of crc16_bytes, which here
                // covers only the 10 acc bytes.
                contactBytes(MetaType.crc16_fw, frame, 12, 2);
                contactBytes(MetaType.crc16_bytes, frame, 2, 10);
            }

        }


        protected boolean isStart(byte[] frame) {
            return (frame[1] & 0xFF) == 0;
        }

        protected boolean isEnd(byte[] frame) {
            return (frame[1] & 0xFF) == sEndIndex;
        }

        @Override
        public void onError(int err, String msg) {
            // A failure in the 0x40 half discards its stored buffers, so a later 0x41 finish
            // merges into an empty map.
            mMixMetaDataMap.clear();
            super.onError(err, msg);
        }

        @Override
        protected void onFinishCollect(boolean isRawData, Map<String, byte[]> map) {
            // Replaces the shared map's contents with this half's buffers rather than adding to
            // them, then calls startOkRunnable; nothing is parsed until the 0x41 half finishes.
            mMixMetaDataMap.clear();
            contactMetaMap(mMixMetaDataMap, map);
            mAckHandler.startOkRunnable();
        }
    }

    private class Protocol_0x41 extends AbsProtocol {
        public final static String VERSION    = "0x41";
        public final        int[]  versionCode = {0x41};

        private final static int sEndIndex =  227;

        public Protocol_0x41(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
        protected void addDataFrame(byte[] frame) {
            // Frame 0 stores acc only from index 11, so bytes 2 to 10 are in the CRC region but
            // are not stored. acc continues up to frame 166, and acc_times runs from frame 166 to
            // 227. A full sequence gives 9 + 165×18 + 9 = 2988 acc bytes.
            int sn = frame[1] & 0xFF;
            if (sn == 0) {
                contactBytes(DataType.DataKey.acc, frame, 11, 9);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (1 <= sn && sn <= 165) {
                contactBytes(DataType.DataKey.acc, frame, 2, 18);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (sn == 166) {
                contactBytes(DataType.DataKey.acc, frame, 2, 9);
                contactBytes(MetaType.acc_times, frame, 11, 9);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (167 <= sn && sn <= 226) {
                contactBytes(MetaType.acc_times, frame, 2, 18);
                contactBytes(MetaType.crc16_bytes, frame, 2, 18);
            } else if (sn == sEndIndex) {
                // Only 5 acc_times bytes are stored, while crc16_bytes covers 9 bytes from index 2
                // and crc16_fw sits at bytes 11 to 12.
                contactBytes(MetaType.acc_times, frame, 2, 5);
                contactBytes(MetaType.crc16_fw, frame, 11, 2);
                contactBytes(MetaType.crc16_bytes, frame, 2, 9);
            }
        }


        protected boolean isStart(byte[] frame) {
            return (frame[1] & 0xFF) == 0;
        }

        protected boolean isEnd(byte[] frame) {
            return (frame[1] & 0xFF) == sEndIndex;
        }

        @Override
        public void onError(int err, String msg) {
            super.onError(err, msg);
        }

        @Override
        protected void onFinishCollect(boolean isRawData, Map<String, byte[]> map) {
            // Merges this half into the stored 0x40 buffers, passes the combined map to the outer
            // class's onFinishCollect, and only then empties it.
            contactMetaMap(mMixMetaDataMap, map);
            Protocol_0x40_0x41.this.onFinishCollect(isRawData, mMixMetaDataMap);
            mMixMetaDataMap.clear();
        }
    }

}
