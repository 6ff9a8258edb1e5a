/*
 * Switches the device's data stream mode by sending a type-2023 command that carries the mode's
 * number. Local flags change only after the device reports completion. Each public switchTo method
 * delegates to switchToMode. Its wrapper callback forwards start, error and cancel unchanged, and
 * on completion calls applyMode before passing the data on. After an error or cancel, the flash,
 * RTS and save-to-flash flags keep their previous values.
 */
package com.brirotro.sdk.device.vv330.v2_2_2;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.device.vv330.AbsDataStreamConfig;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class DataStreamConfig_v2_3_0 extends AbsDataStreamConfig {

    public DataStreamConfig_v2_3_0(DeviceMaster_ECG ecgMaster, Device device) {
        super(ecgMaster, device);
    }

    @Override
    public void switchToDualMode(Callback callback) {
        switchToMode(DataStreamMode.DualMode, callback);
    }

    @Override
    public void switchToFullDualMode(Callback callback) {
        switchToMode(DataStreamMode.FullDualMode, callback);
    }

    @Override
    public void switchToLiveMode(Callback callback) {
        switchToMode(DataStreamMode.LiveMode, callback);
    }

    @Override
    public void switchToNone(Callback callback) {
        switchToMode(DataStreamMode.None, callback);
    }

    @Override
    public void switchToRTSMode(Callback callback) {
        switchToMode(DataStreamMode.RTSMode, callback);
    }


    /**
     * Turns a mode into three flags: flash channel, RTS channel and RTS save-to-flash. DualMode is
     * the only case that sets save-to-flash false, and that is the one difference between it and
     * FullDualMode. None and any mode not listed fall to default, which turns both channels off.
     */
    private void setModeConfig(DataStreamMode mode) {
        Boolean isRTSDataSaveToFlash;
        switch (mode) {
            case RTSMode:
                setFlashChannelEnable(false);
                setRTSChannelEnable(true);
                isRTSDataSaveToFlash = true;
                break;
            case LiveMode:
                setFlashChannelEnable(true);
                setRTSChannelEnable(false);
                isRTSDataSaveToFlash = true;
                break;
            case DualMode:
                setFlashChannelEnable(true);
                setRTSChannelEnable(true);
                isRTSDataSaveToFlash = false;
                break;
            case FullDualMode:
                setFlashChannelEnable(true);
                setRTSChannelEnable(true);
                isRTSDataSaveToFlash = true;
                break;
            case None:
            default:
                setFlashChannelEnable(false);
                setRTSChannelEnable(false);
                isRTSDataSaveToFlash = true;
                break;
        }
        // Set once after the switch so that every branch, including default, ends with the flag
        // written.
        setRTSDataSaveToFlash(isRTSDataSaveToFlash);
    }

    /**
     * The caller's callback is dereferenced for every event, so a null callback throws when the
     * first event arrives. The mode number is sent boxed as an Integer under the "uploadDataMode"
     * key.
     */
    protected void switchToMode(DataStreamMode mode, Callback callback) {
        execute(new CommandRequest.Builder().setType(2023)
                .addParam("uploadDataMode", Integer.valueOf(mode.getNumber()))
                , new Callback() {

                    DataStreamMode preMode;

                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        callback.onError(errorCode, msg);
                    }

                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // Local flags are updated before the caller's onComplete runs, so code
                        // inside onComplete already sees the new mode's channel settings.
                        applyMode(DataStreamConfig_v2_3_0.this, mode);
                        callback.onComplete(data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                });
    }


    /**
     * Applies a mode's flag settings to the given instance; the completion handler calls it with
     * the enclosing config.
     */
    static void applyMode(DataStreamConfig_v2_3_0 config, DataStreamMode mode) {
        config.setModeConfig(mode);
    }
}
