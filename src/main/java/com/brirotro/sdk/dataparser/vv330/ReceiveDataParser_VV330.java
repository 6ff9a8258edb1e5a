package com.brirotro.sdk.dataparser.vv330;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.ParserInterface;
import com.brirotro.sdk.dataparser.newparser.DataParser;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.utils.LogCommon;


/**
 * The receive parser of the VV330 family: battery events go to the battery parser; the sample
 * frames of the frame protocols (0x30..0x70, 0xE9..0xF0) go to the frame-protocol parser
 * (newparser.DataParser), which decrypts them when the patch encrypts, collects their packets and
 * hands the samples through the data handlers and their interceptor chains to the listener; the
 * data acknowledgement is its AckHandler's.
 */
public class ReceiveDataParser_VV330 implements ParserInterface {

    public static final String TAG = "ReceiveDataParser_VV330";

    /** Posted when the patch's own baseline filter is opened or closed after the chains are set up. */
    public static class BaselineOpen {
        public Device device;
        public boolean baselineOpen;

        public BaselineOpen(Device device, boolean baselineOpen) {
            this.device = device;
            this.baselineOpen = baselineOpen;
        }
    }

    private final Device device;
    private final DataParserBatteryInfo battery;
    private final DataParser dataParser;

    public ReceiveDataParser_VV330(DeviceMaster_ECG deviceMaster, Device device, DataReceiveListener listener) {
        this.device = device;
        this.battery = new DataParserBatteryInfo(deviceMaster, device, listener);
        this.dataParser = new DataParser(device, deviceMaster, listener);
    }

    /** Sample frames start with a frame-protocol header (0x30..0x70, or 0xE9..0xF0). */
    public boolean isDataFrame(byte[] data) {
        int header = data[0] & 0xFF;
        return (header >= 0x30 && header <= 0x70) || (header >= 0xE9 && header <= 0xF0);
    }

    @Override
    public void dispatch(byte[] data) {
        try {
            dataParser.dispatch(data);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", frame not parsed: " + ByteUtils.byteToString(data)
                    + ", " + LogUtils.getStackTraceString(e));
        }
    }

    @Override
    public void parseBatteryData(byte[] data) {
        battery.parseBatteryData(data);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] values) {
        return battery.parseBatteryInfo(b1, b2, values);
    }

    @Override
    public void resetVoltage() {
        battery.resetVoltage();
    }

    public void resetRuntimeParameters() {
        dataParser.resetRuntimeParameters();
    }

    public void initDataChain(Device device, boolean baselineOpen) {
        dataParser.initDataChain(device, baselineOpen);
    }

    public void initProfile(Profile profile) {
        dataParser.initProfile(profile);
    }

    public void setUseAlgorithm(boolean useAlgorithm) {
        dataParser.setUseAlgorithm(useAlgorithm);
    }

    public void setSamplingFrequencyMultiple(int multiple) {
        dataParser.setSamplingFrequencyMultiple(multiple);
    }

    public boolean isAutoAck() {
        return dataParser.isAutoAck();
    }

    public void setAutoAck(boolean autoAck) {
        dataParser.setAutoAck(autoAck);
    }

    /** Starts the data acknowledgement loop of the patch (resend signal, first delay, interval). */
    public void startAckRunnable(long resendSignal, long firstDelay, long interval) {
        dataParser.startAckRunnable(resendSignal, firstDelay, interval);
    }

    public void onDeviceReady() {
        dataParser.onDeviceReady();
    }

    public void onDestroy() {
        dataParser.onDestroy();
        battery.destroy();
    }
}
