/*
 * Holds a device's data-stream flags, maps them to a DataStreamMode and switches modes by sending
 * commands to the device. Four nullable Boolean flags record whether the flash and RTS channels
 * are on, whether RTS data is also saved to flash, and whether RTS data is sent; the is-accessors
 * read null as false. setDataStreamMode compares the requested mode with the one derived from the
 * flags and dispatches a switch only when they differ. The two execute overloads send commands
 * tagged flagTransient, and postModeSwitchEvent publishes the flags that are set.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.DeviceCommandHelper;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AbsDataStreamConfig implements IDataStreamConfig, Serializable {
    protected DeviceMaster_ECG ecgDeviceMaster;
    protected Device mDevice;
    protected String fwVersion;
    public Boolean flashChannelEnable;
    public Boolean RTSChannelEnable;
    public Boolean RTSDataSaveToFlash;
    public Boolean RTSDataSend;

    public AbsDataStreamConfig(DeviceMaster_ECG deviceMaster_ecg, Device device) {
        this.mDevice = device;
        this.ecgDeviceMaster = deviceMaster_ecg;
        fwVersion = DeviceInfoUtils.getFwVersion(device);
    }

    /**
     * When the ECG master already holds a patch status, it is delivered at once as onStart then
     * onComplete, with the status under "data", the shape VitalHelper_VV310 reads from a 1017
     * reply. Otherwise a 1017 command is sent. The callback must be non-null in the cached case.
     */
    protected void checkPatchStatus(Callback callback) {
        if (ecgDeviceMaster == null || ecgDeviceMaster.getPatchStatusInfo() == null) {
            execute(new CommandRequest.Builder().setType(1017), callback);
        } else {
            callback.onStart();
            Map<String, Object> map = new HashMap<>();
            map.put("data", this.ecgDeviceMaster.getPatchStatusInfo());
            callback.onComplete(map);
        }
    }


    @Override
    public DataStreamMode getDataStreamMode() {
        // Flags map to modes as follows: RTS off with flash on gives LiveMode; both on gives
        // FullDualMode or DualMode, depending on whether RTS data is saved to flash; RTS on with
        // flash off gives RTSMode; and both off gives None. RTSDataSend plays no part.
        if (!isRTSChannelEnable() && isFlashChannelEnable()) {
            return DataStreamMode.LiveMode;
        } else if (isRTSChannelEnable() && isFlashChannelEnable() && isRTSDataSaveToFlash()) {
            return DataStreamMode.FullDualMode;
        } else if (isRTSChannelEnable() && isFlashChannelEnable() && !isRTSDataSaveToFlash()) {
            return DataStreamMode.DualMode;
        } else if (isRTSChannelEnable() && !isFlashChannelEnable()) {
            return DataStreamMode.RTSMode;
        } else if (!isRTSChannelEnable() && !isFlashChannelEnable()) {
            return DataStreamMode.None;
        } else {
            return DataStreamMode.UNRECOGNIZED;
        }
    }

    /**
     * Looks the master up again in DeviceHub instead of returning the field, and returns null when
     * the device's master is not an ECG master.
     */
    public DeviceMaster_ECG getEcgDeviceMaster() {
        DeviceMaster deviceMaster = DeviceHub.getInstance().getDeviceMaster(mDevice);
        if (deviceMaster instanceof DeviceMaster_ECG) {
            return (DeviceMaster_ECG) deviceMaster;
        }
        return null;
    }


    @Override
    public Boolean isFlashChannelEnable() {
		return Boolean.TRUE.equals(flashChannelEnable);
    }

    @Override
	public Boolean isRTSChannelEnable() {
        return Boolean.TRUE.equals(RTSChannelEnable);
    }

    @Override
	public Boolean isRTSDataSaveToFlash() {
        return Boolean.TRUE.equals(RTSDataSaveToFlash);
    }

    @Override
	public Boolean isRTSDataSend() {
        return Boolean.TRUE.equals(RTSDataSend);
    }

    @Override
    public void setDataStreamMode(DataStreamMode dataStreamMode, Callback callback) {
        // A request for the current mode completes at once with null data and sends nothing.
        if (dataStreamMode == getDataStreamMode()) {
            callback.onComplete(null);
        } else {
            if (dataStreamMode == DataStreamMode.LiveMode) {
                switchToLiveMode(callback);
            } else if (dataStreamMode == DataStreamMode.FullDualMode) {
                switchToFullDualMode(callback);
            } else if (dataStreamMode == DataStreamMode.DualMode) {
                switchToDualMode(callback);
            } else if (dataStreamMode == DataStreamMode.RTSMode) {
                switchToRTSMode(callback);
            } else {
                // Any other value, including UNRECOGNIZED, falls through to switchToNone.
                switchToNone(callback);
            }
        }
    }

    @Override
    public void setRTSChannelEnable(Boolean rtsChannelEnable) {
        this.RTSChannelEnable = rtsChannelEnable;
    }

    @Override
    public void setFlashChannelEnable(Boolean flashChannelEnable) {
        this.flashChannelEnable = flashChannelEnable;
    }

    @Override
    public void setRTSDataSaveToFlash(Boolean RTSDataSaveToFlash) {
        this.RTSDataSaveToFlash = RTSDataSaveToFlash;
    }

    @Override
    public void setRTSDataSend(Boolean RTSDataSend) {
        this.RTSDataSend = RTSDataSend;
    }

    /**
     * Changes the caller's builder in place, forcing a 3000 ms timeout and the flagTransient
     * parameter, then sends it through the public execute path.
     */
    public void execute(CommandRequest.Builder builder, Callback callback) {
        builder.setTimeout(3000);
        builder.addParam("flagTransient", Boolean.TRUE);
        DeviceCommandHelper.getInstance().execute(mDevice, builder.build(), callback);
    }

    /**
     * Unlike the builder overload, this sets no timeout and goes through internalExecute.
     */
    public void execute(int commandCode, Callback callback) {
        CommandRequest commandRequest = new CommandRequest.Builder().setType(commandCode).addParam("flagTransient", Boolean.TRUE).build();
        DeviceCommandHelper.getInstance().internalExecute(mDevice, commandRequest, callback);
    }

    /**
     * 发送广播
     */
    public void postModeSwitchEvent() {
        // Only flags that have been set are included, so an unset flag is absent from the event
        // rather than sent as false.
        Map<String, Boolean> map = new HashMap<>();
        if (this.flashChannelEnable != null) {
            map.put("flashEnable", this.flashChannelEnable);
        }
        if (this.RTSChannelEnable != null) {
            map.put("rtsEnable", this.RTSChannelEnable);
        }
        if (this.RTSDataSaveToFlash != null) {
            map.put("rtsFlashSave", this.RTSDataSaveToFlash);
        }
        if (this.RTSDataSend != null) {
            map.put("rtsSendOpen", this.RTSDataSend);
        }
        DataStreamConfig.postSwitchEvent(mDevice, map);
    }

}
