/*
 * Wraps a ReceiveDataParser_CheckmeO2 built from the same device and listener. A packet goes to
 * the running command if there is one; otherwise the parser dispatches it. Real-time maps get the
 * device id, device name and flash false added, then go to the listener. The battery, reset and
 * destroy calls pass straight through to the parser.
 */
package com.brirotro.sdk.base.handler;

import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.dataparser.checkmeo2.ReceiveDataParser_CheckmeO2;
import com.brirotro.sdk.model.BatteryInfo;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.common.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes the O2 notifications: every packet answers the running command (the O2 only speaks
 * when asked). Real-time readings fetched by the master's timer go to the data listener.
 */
public class CheckmeO2_VitalBleManager implements DataReceiveHandler {

    private final Device mDevice;
    private final DataReceiveListener listener;
    private final ReceiveDataParser_CheckmeO2 parser;

    public CheckmeO2_VitalBleManager(Device device, DataReceiveListener listener) {
        this.mDevice = device;
        this.listener = listener;
        this.parser = new ReceiveDataParser_CheckmeO2(device, listener);
    }

    @Override
    public void handleDataReceived(DeviceMaster master, RealCommand command, byte[] values) {
        // When no command is running, the packet is not dropped: the parser's dispatch handles it.
        if (command != null) {
            command.parseResponse(values);
        } else {
            parser.dispatch(values);
        }
    }

    /**
     * One real-time reading (spo2, pr, battery, waveform ...) as a data event of the device.
     */
    public void handleRealTimeData(Map<String, Object> result) {
        // With no listener or no result, the reading is discarded.
        if (listener == null || result == null) {
            return;
        }
        // Copies the map, so the caller's map gets no added keys.
        Map<String, Object> data = new HashMap<>(result);
        data.put(CheckmeO2Constants.DataKeys.deviceId, mDevice.getId());
        data.put(CheckmeO2Constants.DataKeys.deviceName, mDevice.getName());
        // flash false is set on every real-time reading sent from here.
        data.put(DataType.DataKey.flash, false);
        listener.onReceiveData(mDevice, data);
    }

    @Override
    public void resetState() {
        parser.resetRuntimeParameters();
    }

    @Override
    public void onDestroy() {
        parser.destroy();
    }

    @Override
    public void parseBatteryData(byte[] values) {
        parser.parseBatteryData(values);
    }

    @Override
    public BatteryInfo parseBatteryInfo(byte b1, byte b2, byte[] values) {
        return parser.parseBatteryInfo(b1, b2, values);
    }
}
