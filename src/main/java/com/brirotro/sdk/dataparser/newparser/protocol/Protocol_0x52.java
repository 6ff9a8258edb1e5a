/*
 * Rebuilds a 0x52 multi-frame packet through a Data_0x47 holder that does the buffering, CRC work
 * and decoding. It also registers a temperature-and-steps parser. A start frame creates a new
 * holder sized from its header, and each later frame is appended to it. The end check, both parse
 * steps and CRC collection all read that same holder.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.metaparser.TemperatureAndStepsNewParser;
import com.brirotro.sdk.dataparser.newparser.protocol.fw2.Data_0x47;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class Protocol_0x52 extends AbsProtocol {

    public static final String TAG = "Protocol_0x52";

    public static final String VERSION = "0x52";
    public static final int[] versionCode = {0x52};

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    @Override
    public int[] getProtocolVersionCode() {
        return versionCode;
    }

    @Override
    protected boolean isCRCCrossFrame() {
        // Reads the holder directly, so it needs a start frame to have arrived first.
        return data.isCRCCrossFrame();
    }

    /**
     * Packet in progress; null until the first start frame and replaced by each new one.
     */
    private Data_0x47 data;

    @Override
    protected boolean isFlash(Long lastCRCNum) {
        return false;
    }

    @Override
    protected boolean isEnd(byte[] rawData) {
        return data != null && data.isEnd(rawData);
    }


    @Override
    protected void addDataFrame(byte[] rawData) {
        int frameIndex = rawData[1];

        // A start frame drops any packet in progress; bytes 2-3 give the unsigned content length.
        if (isStart(rawData)) {
            // bytes 2-3 of the start frame hold the content length
            int contentLen = ByteUtils.byte2UnsignedInt(rawData[2], rawData[3]);
            data = new Data_0x47(mDevice, this);
            data.initData(contentLen, rawData.length, 2);
        }

        // Frames that arrive before any start frame are only logged and dropped.
        if (data != null) {
            data.contactBytes(rawData);
        } else {
            LogUtils.e("there is no start frame: " + ByteUtils.getRawData(rawData));
        }

    }

    @Override
    protected void parse() {
        if (data != null) {
            data.parse(this);
        }
    }

    @Override
    protected Map<String, Object> parse(boolean isFlash, Map<String, byte[]> dataMap) {
        // dataMap is ignored; returns null until a start frame has created a holder.
        return data == null ? null : data.getResult(isFlash);
    }


    @Override
    protected void collectCRCInfo() {
        if (data != null) {
            data.collectCRCInfo(this);
        }
    }

    @Override
    protected void initParserManager(MetaParserManager parserManager) {
        // The base parsers are set up first, then the temperatureAndSteps parser is added for this
        // version.
        super.initParserManager(parserManager);
        parserManager.putParser(MetaType.temperatureAndSteps, new TemperatureAndStepsNewParser());
    }

    public Protocol_0x52(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }

}
