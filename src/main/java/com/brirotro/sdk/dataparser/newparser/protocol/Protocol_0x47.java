/*
 * Passes collection and decoding of 0x47 packets to a Data_0x47 object, one per packet. A start
 * frame creates a fresh Data_0x47 seeded with a packet number read from bytes 2 and 3, and that
 * frame and each later one are passed to it. End detection, CRC handling and the result map all
 * come from that object. Frames that arrive before any start frame are logged and dropped.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.fw2.Data_0x47;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class Protocol_0x47 extends AbsProtocol {
    public final static int[]  versionCode = {0x47};
    public final static String TAG        = "Protocol_0x47";
    public final static String VERSION = "0x47";

    public Protocol_0x47(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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

    /**
     * This is the current packet; it stays null until the first start frame and is replaced on
     * each new one.
     */
    private Data_0x47 data;

    @Override
    protected void parse() {
        if (data != null) {
            data.parse(this);
        }
    }

    @Override
    protected Map<String, Object> parse(boolean isRawData, Map<String, byte[]> map) {
        // Ignores the map argument and returns the current Data_0x47's result, or null if no
        // packet has started.
        return data == null ? null : data.getResult(isRawData);
    }

    @Override
    protected void addDataFrame(byte[] frame) {
        byte sn = frame[1];
        // Replacing data here discards any unfinished packet in favour of the new one.
        if (isStart(frame)) {
            int packetSN =   ByteUtils.byte2UnsignedInt(frame[2], frame[3]);
            data = new Data_0x47(mDevice, this);
            data.initData(packetSN, frame.length, 2);
        }
        if (data != null) {
            // The start frame itself is also passed in, after initData.
            data.contactBytes(frame);
        } else {
            LogUtils.e("there is no start frame: " + ByteUtils.getRawData(frame));
        }
    }

    @Override
    protected boolean isFlash(Long ts_this) {
        return false;
    }

    @Override
    protected boolean isCRCCrossFrame() {
        return data.isCRCCrossFrame();
    }

    @Override
    protected void collectCRCInfo() {
        if (data!= null) {
            data.collectCRCInfo(this);
        }
    }

    @Override
    protected boolean isEnd(byte[] frame) {
        // Without a started packet, no frame counts as an end.
        if (data != null) {
            return data.isEnd(frame);
        }
        return false;
    }
}
