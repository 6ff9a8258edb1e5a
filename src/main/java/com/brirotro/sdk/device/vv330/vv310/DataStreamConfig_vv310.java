/*
 * Data stream configuration for VV310-family devices, which cannot change mode through it.
 * setDataStreamMode always reports error 5100 to the callback. getDataStreamMode returns a fixed
 * DualMode for VV310 or VV310_1 and None for any other model. Every flag accessor and switchTo
 * method forwards to the IDataStreamConfig default, so their behavior is defined there and not in
 * this class. The device and its firmware version are captured once, at construction.
 */
package com.brirotro.sdk.device.vv330.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.vv330.IDataStreamConfig;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

import java.io.Serializable;

public class DataStreamConfig_vv310 implements IDataStreamConfig, Serializable {

    /**
     * Read by getDataStreamMode on each call to decide the reported mode.
     */
    private Device mDevice;
    /**
     * Firmware version read once in the constructor; it is not refreshed if the device's reported
     * version changes later.
     */
    private String fwVersion;

    /**
     * Stores the device and reads its firmware version once.
     */
    public DataStreamConfig_vv310(DeviceMaster_ECG ecgddeviceMaster, Device device) {
        this.mDevice = device;
        this.fwVersion = DeviceInfoUtils.getFwVersion(device);
    }

    @Override
    public void setDataStreamMode(DataStreamMode streamMode, Callback callback) {
        // Fails synchronously without calling onStart first, so callers receive only onError with
        // code 5100.
        callback.onError(5100, "un-support operation for VV310/VV310_1");
    }

    @Override
    public DataStreamMode getDataStreamMode() {
        DataStreamMode result = DataStreamMode.None;
        // Either check is enough. A device that isVV310 accepts, or whose model is exactly
        // VV310_1, reports DualMode. Any other device, for example a VV330, reports None.
        if (DeviceInfoUtils.isVV310(this.mDevice) || DeviceInfoUtils.getModel(this.mDevice) == DeviceModel.VV310_1) {
            result = DataStreamMode.DualMode;
        }
        return result;
    }

    /**
     * IDataStreamConfig.super calls the interface's default method explicitly, so this override
     * and those below add no behavior of their own.
     */
    @Override
    public Boolean isFlashChannelEnable() {
        return IDataStreamConfig.super.isFlashChannelEnable();
    }

    @Override
    public void setFlashChannelEnable(Boolean isEnable) {
        IDataStreamConfig.super.setFlashChannelEnable(isEnable);
    }

    @Override
    public Boolean isRTSChannelEnable() {
        return IDataStreamConfig.super.isRTSChannelEnable();
    }

    @Override
    public void setRTSChannelEnable(Boolean isEnable) {
        IDataStreamConfig.super.setRTSChannelEnable(isEnable);
    }

    @Override
    public Boolean isRTSDataSaveToFlash() {
        return IDataStreamConfig.super.isRTSDataSaveToFlash();
    }

    @Override
    public void setRTSDataSaveToFlash(Boolean isRTSDataSaveToFlash) {
        IDataStreamConfig.super.setRTSDataSaveToFlash(isRTSDataSaveToFlash);
    }

    @Override
    public Boolean isRTSDataSend() {
        return IDataStreamConfig.super.isRTSDataSend();
    }

    @Override
    public void setRTSDataSend(Boolean isRTSDataSend) {
        IDataStreamConfig.super.setRTSDataSend(isRTSDataSend);
    }

    @Override
    public void setAnimalHrAlgoEnable(Boolean animalHrAlgoEnable) {
        IDataStreamConfig.super.setAnimalHrAlgoEnable(animalHrAlgoEnable);
    }

    @Override
    public Boolean isAnimalHrAlgoEnable() {
        return IDataStreamConfig.super.isAnimalHrAlgoEnable();
    }

    @Override
    public void switchToDualMode(Callback callback) {
        IDataStreamConfig.super.switchToDualMode(callback);
    }

    @Override
    public void switchToFullDualMode(Callback callback) {
        IDataStreamConfig.super.switchToFullDualMode(callback);
    }

    @Override
    public void switchToLiveMode(Callback callback) {
        IDataStreamConfig.super.switchToLiveMode(callback);
    }

    @Override
    public void switchToNone(Callback callback) {
        IDataStreamConfig.super.switchToNone(callback);
    }

    @Override
    public void switchToRTSMode(Callback callback) {
        IDataStreamConfig.super.switchToRTSMode(callback);
    }
}
