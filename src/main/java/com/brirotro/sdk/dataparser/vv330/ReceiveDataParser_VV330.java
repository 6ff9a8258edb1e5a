package com.brirotro.sdk.dataparser.vv330;

import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.ParserInterface;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.utils.LogCommon;

import android.os.Handler;
import android.os.Looper;

/**
 * The receive parser of the VV330 family: battery events and status bytes, and the data
 * acknowledgement of the patch. The sample frames of the VV330 frame protocols are decoded by
 * the frame-protocol parser (dataparser.newparser), which this build does not include yet; such
 * frames are reported and dropped.
 */
public class ReceiveDataParser_VV330 implements ParserInterface {

    public static final String TAG = "ReceiveDataParser_VV330";

    /** Whether the patch's baseline filter is kept open (the master closes it on connect). */
    public static volatile boolean BaselineOpen = false;

    private final DeviceMaster_ECG deviceMaster;
    private final Device device;
    private final DataParserBatteryInfo battery;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean autoAck = true;
    private Runnable ackRunnable;

    public ReceiveDataParser_VV330(DeviceMaster_ECG deviceMaster, Device device, DataReceiveListener listener) {
        this.deviceMaster = deviceMaster;
        this.device = device;
        this.battery = new DataParserBatteryInfo(deviceMaster, device, listener);
    }

    /** Sample frames start with a frame-protocol header (0x30..0x70, or 0xE9..0xF0). */
    public boolean isDataFrame(byte[] data) {
        int header = data[0] & 0xFF;
        return (header >= 0x30 && header <= 0x70) || (header >= 0xE9 && header <= 0xF0);
    }

    @Override
    public void dispatch(byte[] data) {
        LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", frame-protocol parser not in this build, frame dropped: "
                + ByteUtils.byteToString(data));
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
        stopAckRunnable();
    }

    public void initDataChain(Device device, boolean useAlgorithm) {
    }

    public void initProfile(Profile profile) {
    }

    public void setUseAlgorithm(boolean useAlgorithm) {
    }

    public boolean isAutoAck() {
        return autoAck;
    }

    public void setAutoAck(boolean autoAck) {
        this.autoAck = autoAck;
    }

    /**
     * Sends the data acknowledgement (type 2001, with the resend signal) after firstDelay ms, and
     * again every interval ms while interval is positive and auto ack is on.
     */
    public void startAckRunnable(final long resendSignal, long firstDelay, final long interval) {
        stopAckRunnable();
        ackRunnable = new Runnable() {
            @Override
            public void run() {
                if (!autoAck) {
                    return;
                }
                CommandRequest request = new CommandRequest.Builder().setType(2001)
                        .addParam("resendSignal", (int) resendSignal).setTimeout(3000L).build();
                DeviceCommandHelper.getInstance().internalExecute(device, request, null);
                if (interval > 0) {
                    handler.postDelayed(this, interval);
                }
            }
        };
        handler.postDelayed(ackRunnable, firstDelay);
    }

    private void stopAckRunnable() {
        if (ackRunnable != null) {
            handler.removeCallbacks(ackRunnable);
            ackRunnable = null;
        }
    }

    public void onDeviceReady() {
    }

    public void onDestroy() {
        stopAckRunnable();
        battery.destroy();
    }
}
