package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CRC16;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_2Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One frame protocol of the ECG patch: a packet of numbered frames (byte 0 the protocol header,
 * byte 1 the frame index) whose fields a subclass collects in addDataFrame. On the last frame the
 * CRC is checked, the fields are parsed into one SampleData for the callback, and the patch is
 * acknowledged (ok or error loop of the AckHandler). Per device it keeps whether the last packet
 * was received completely; the data acknowledgement asks for it.
 */
public abstract class AbsProtocol extends FrameCollector {

    private static final Map<String, Boolean> FINISH_STATES = new ConcurrentHashMap<>();

    public static final int ERROR_CRC = 1;
    public static final int ERROR_PARSE = 2;

    protected final Device mDevice;
    protected final AckHandler mAckHandler;
    protected final FrameCollector.FrameCallback mCallback;
    private final MetaParserManager mParserManager = new MetaParserManager();
    private int mHeader;

    public AbsProtocol(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        this.mDevice = device;
        this.mAckHandler = ackHandler;
        this.mCallback = callback;
        initParserManager(mParserManager);
    }

    public abstract String getProtocolVersion();

    public abstract int[] getProtocolVersionCode();

    /** Whether the device's last data packet was received completely (asked by the data ack). */
    public static boolean getFinishState(Device device) {
        Boolean finished = FINISH_STATES.get(device.getId());
        return finished == null || finished;
    }

    protected static void setFinishState(Device device, boolean finished) {
        FINISH_STATES.put(device.getId(), finished);
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public void addFrame(byte[] frame) {
        mHeader = frame[0] & 0xFF;
        if (isStart(frame)) {
            setFinishState(mDevice, false);
        }
        super.addFrame(frame);
    }

    /** The parsers of the fields every protocol shares; a protocol adds or removes its own. */
    protected void initParserManager(MetaParserManager parserManager) {
        parserManager.putParser(MetaType.seconds, bytes -> TimeUtils.bytes2Time(bytes[0], bytes[1], bytes[2], bytes[3]));
        parserManager.putParser(MetaType.millis, bytes -> ByteUtils.byte2UnsignedInt(bytes));
        parserManager.putParser(DataType.DataKey.battery, bytes -> ByteUtils.byte2UnsignedInt(bytes));
        parserManager.putParser(DataType.DataKey.leadOn, bytes -> (bytes[0] & 0x01) == 0x01);
        parserManager.putParser(DataType.DataKey.activity, bytes -> (bytes[0] & 0x02) == 0x02);
        parserManager.putParser(DataType.DataKey.rri, bytes -> toUnsigned16(bytes));
        parserManager.putParser(DataType.DataKey.hr, bytes -> ByteUtils.byte2UnsignedInt(bytes));
        parserManager.putParser(DataType.DataKey.rwl, bytes -> {
            int[] rwl = new int[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                rwl[i] = bytes[i] & 0xFF;
            }
            return rwl;
        });
        parserManager.putParser(DataType.DataKey.ecg, bytes -> {
            int[] ecg = new int[bytes.length / 2];
            for (int i = 0; i < ecg.length; i++) {
                ecg[i] = (short) ((bytes[i * 2] & 0xFF) << 8 | (bytes[i * 2 + 1] & 0xFF));
            }
            return ecg;
        });
        parserManager.putParser(DataType.DataKey.acc, new ACCParser_2Bytes());
    }

    private static int[] toUnsigned16(byte[] bytes) {
        int[] values = new int[bytes.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (bytes[i * 2] & 0xFF) << 8 | (bytes[i * 2 + 1] & 0xFF);
        }
        return values;
    }

    /** The value of one field by the parser the protocol set for it, or null. */
    public Object parseType(String key, byte[] bytes) {
        return mParserManager.parse(key, bytes);
    }

    /** A packet starts with frame index 0. */
    @Override
    protected boolean isStart(byte[] frame) {
        return (frame[1] & 0xFF) == 0;
    }

    /** Hook for protocols that decode their packet as a whole once it is complete. */
    protected void parse() {
    }

    /** Adds the CRC input and the firmware CRC of protocols that do not collect them per frame. */
    protected void collectCRCInfo() {
    }

    protected boolean isCRCCrossFrame() {
        return false;
    }

    /** Whether the packet comes from the patch's flash: the header's high bit (0xE9…0xF0 codes). */
    protected boolean isFlash(Long time) {
        return (mHeader & 0x80) != 0;
    }

    /** The packet's CRC16 over crc16_bytes equals the CRC the firmware sent in crc16_fw. */
    protected boolean check(boolean isFlash) {
        byte[] crcBytes = mMetaDataMap.get(MetaType.crc16_bytes);
        byte[] crcFw = mMetaDataMap.get(MetaType.crc16_fw);
        if (crcBytes == null || crcFw == null || crcFw.length < 2) {
            return false;
        }
        return CRC16.crc16(crcBytes) == ByteUtils.byte2UnsignedInt(crcFw[0], crcFw[1]);
    }

    /** The packet time in ms (seconds × 1000 + millis) when the packet carries it. */
    private Long getTime(Map<String, byte[]> map) {
        byte[] seconds = map.get(MetaType.seconds);
        if (seconds == null || seconds.length < 4) {
            return null;
        }
        byte[] millis = map.get(MetaType.millis);
        long time = (long) parseType(MetaType.seconds, seconds) * 1000;
        if (millis != null && millis.length >= 2) {
            time += (int) parseType(MetaType.millis, millis);
        }
        return time;
    }

    /** Every collected sample field (DataType.DataKey) that has a parser, plus the packet time. */
    protected Map<String, Object> parse(boolean isFlash, Map<String, byte[]> map) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            if (entry.getKey().startsWith(MetaType.PREFIX)) {
                continue;
            }
            Object value = mParserManager.parse(entry.getKey(), entry.getValue());
            if (value != null) {
                result.put(entry.getKey(), value);
            }
        }
        Long time = getTime(map);
        if (time != null) {
            result.put(DataType.DataKey.time, time);
        }
        return result;
    }

    @Override
    protected void onEndFrame() {
        setFinishState(mDevice, true);
        collectCRCInfo();
        parse();
        Long time = getTime(mMetaDataMap);
        boolean flash = isFlash(time);
        if (check(flash)) {
            onFinishCollect(flash, new HashMap<>(mMetaDataMap));
        } else {
            onError(ERROR_CRC, getProtocolVersion() + ": crc error");
        }
        clear();
    }

    /** Parses the complete packet into a sample for the callback and acknowledges it. */
    protected void onFinishCollect(boolean isFlash, Map<String, byte[]> map) {
        Map<String, Object> values;
        try {
            values = parse(isFlash, map);
        } catch (RuntimeException e) {
            LogUtils.e(e);
            values = null;
        }
        if (values == null) {
            onError(ERROR_PARSE, getProtocolVersion() + ": parse error");
            return;
        }
        SampleData sampleData = new SampleData();
        sampleData.setDeviceID(mDevice.getId());
        sampleData.setDeviceName(mDevice.getName());
        sampleData.setDeviceSN(mDevice.getSn());
        sampleData.setDeviceModel(mDevice.getModel());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            sampleData.putData(entry.getKey(), entry.getValue());
        }
        // The patch's sampling setup (from its attribute table) goes with each sample where the
        // packet does not carry it: ECG frequency, acceleration accuracy and ECG magnification.
        putIfAbsent(sampleData, DataType.DataKey.ecgFrequency, DeviceInfoUtils.getEcgSamplingFrequency(mDevice));
        putIfAbsent(sampleData, DataType.DataKey.accAccuracy, mDevice.getExtraInfo("accSamplingAccuracy"));
        putIfAbsent(sampleData, DataType.DataKey.magnification, DeviceInfoUtils.getMagnification(mDevice));
        sampleData.setTime((Long) values.get(DataType.DataKey.time));
        sampleData.setFlash(isFlash);
        sampleData.putData(DataType.DataKey.protocol, getProtocolVersion());
        mAckHandler.startOkRunnable();
        if (mCallback != null) {
            mCallback.onHandle(sampleData);
        }
    }

    private static void putIfAbsent(SampleData sampleData, String key, Object value) {
        if (value != null && sampleData.getData(key) == null) {
            sampleData.putData(key, value);
        }
    }

    public void onError(int code, String msg) {
        LogUtils.w(getProtocolVersion(), LogCommon.getPrefix(mDevice) + ", " + msg);
        mAckHandler.startErrorRunnable();
        if (mCallback != null) {
            mCallback.onError(code, msg);
        }
    }

    public void destroy() {
        clear();
    }
}
