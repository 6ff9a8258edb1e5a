/*
 * Gives apps one entry point for a single device's ECG data-stream modes, motion calibration and
 * algorithm switches. Mode switches look up the device's ECG master in DeviceHub on every call and
 * ask it for a DataStreamMode, so results arrive through the caller's Callback. Calibration runs
 * through activity and posture helpers created on first use and then reused. The animal heart-rate
 * and RR-input settings are read and written in the DeviceSetup singleton, keyed by device.
 */
package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.activity.ActivityCalibrationHelper;
import com.brirotro.sdk.data.stream.posture.PostureCalibrationHelper;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.LogCommon;

import java.util.Map;

public class VV330Manager implements IVV330 {

    public static final String TAG = "VV330Manager";
    Device mDevice;
    ActivityCalibrationHelper activityCalibrationHelper;
    PostureCalibrationHelper postureCalibrationHelper;

    public VV330Manager(Device device) {
        this.mDevice = device;
    }

    /**
     * Looked up fresh on each call rather than cached; the cast assumes the hub returns a
     * DeviceMaster_ECG for this device.
     */
    private DeviceMaster_ECG getMaster(Device device) {
        return (DeviceMaster_ECG) DeviceHub.getInstance().getDeviceMaster(device);
    }

    public synchronized void cancelCurrentActivityCalibration() {
        // Without a started calibration there is nothing to stop, so the call does nothing.
        if (activityCalibrationHelper == null) {
            return;
        }
        activityCalibrationHelper.stopActivityCalibration();
    }

    public synchronized void cancelCurrentPostureCalibration() {
        if (postureCalibrationHelper == null) {
            return;
        }
        postureCalibrationHelper.stopPostureCalibration();
    }

    public DataStreamMode getDataStreamMode() {
        return getMaster(mDevice).getDataStreamMode();
    }

    public boolean isAnimalHrAlgoEnable(Device device) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", getAnimalHrAlgoEnable: " + DeviceSetup.getInstance().isAnimalHrAlgoEnable(device));
        return DeviceSetup.getInstance().isAnimalHrAlgoEnable(device);
    }

    public boolean isCloseTenFSInputRRAlgo(Device device) {
        // Both the log and the returned value use this manager's own device rather than the device
        // argument.
        LogUtils.d(TAG, LogCommon.getPrefix(mDevice, this) + ", isCloseTenFSInputRRAlgo: " + DeviceSetup.getInstance().isCloseTenFSInputRRAlgo(mDevice));
        return DeviceSetup.getInstance().isCloseTenFSInputRRAlgo(mDevice);
    }

    public void setCloseTenFSInputRRAlgo(boolean closeInput) {
        LogUtils.d(TAG, LogCommon.getPrefix(mDevice, this) + ", setCloseTenFSInputRRAlgo: " + closeInput);
        DeviceSetup.getInstance().setCloseTenFSInputRRAlgo(mDevice, closeInput);
    }

    public synchronized void startActivityCalibration(CalibrationCallback callback) {
        // The helper and its callback are fixed by the first call; later calls reuse them, so a
        // callback passed later is not used.
        if (activityCalibrationHelper == null) {
            activityCalibrationHelper = new ActivityCalibrationHelper(mDevice, false, callback);
        }
        activityCalibrationHelper.startActivityCalibration();
    }

    public void startCalibrateLying(CalibrationCallback callback) {
        // The lying and sitting methods share one helper, and whichever method runs first sets the
        // callback used by both.
        if (postureCalibrationHelper == null) {
            postureCalibrationHelper = new PostureCalibrationHelper(mDevice, false, callback);
        }
        postureCalibrationHelper.startCalibrateLying();
    }

    /**
     * Unlike the activity methods, these posture methods are not synchronized, so concurrent first
     * calls can each create a helper.
     */
    public void startCalibrateSitting(CalibrationCallback callback) {
        if (postureCalibrationHelper == null) {
            postureCalibrationHelper = new PostureCalibrationHelper(mDevice, false, callback);
        }
        postureCalibrationHelper.startCalibrateSitting();
    }

    @Override
    public void switchToDualMode(Device device, Callback callback) {
        // In every switchTo method the device argument only labels the log line; the mode is
        // always set on this manager's own device.
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToDualMode");
        getMaster(mDevice).setDataStreamMode(DataStreamMode.DualMode, callback);
    }

    @Override
    public void switchToFullDualMode(Device device, Callback callback) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToFullDualMode");
        getMaster(mDevice).setDataStreamMode(DataStreamMode.FullDualMode, callback);
    }

    @Override
    public void switchToLiveMode(Device device, Callback callback) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToLiveMode");
        getMaster(mDevice).setDataStreamMode(DataStreamMode.LiveMode, callback);
    }

    public void switchToMode(DataStreamMode streamMode, Callback callback) {
        LogUtils.d(TAG, LogCommon.getPrefix(mDevice, this) + ", switchToMode: " + streamMode);
        // Passes any mode straight to the master, so this is the generic form of the fixed-mode
        // switch methods.
        getMaster(mDevice).setDataStreamMode(streamMode, callback);
    }

    @Override
    public void switchToNoneMode(Device device, Callback callback) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToNoneMode");
        getMaster(mDevice).setDataStreamMode(DataStreamMode.None, callback);
    }

    @Override
    public void switchToRTSMode(Device device, Callback callback) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", switchToRTSMode");
        getMaster(mDevice).setDataStreamMode(DataStreamMode.RTSMode, callback);
    }

    public void setAnimalHrAlgoEnable(Device device, boolean enable) {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", setAnimalHrAlgoEnable: " + enable);
        // Stored per device in DeviceSetup, so the setting follows the device passed in, not this
        // manager's own device.
        DeviceSetup.getInstance().setAnimalHrAlgoEnable(device,enable);
    }

    public void setAnimalHrAlgoEnable(boolean enable) {
        // Shortcut that applies the setting to this manager's own device.
        this.setAnimalHrAlgoEnable(mDevice, enable);
    }

    /**
     * Calibration failure codes are negative, so they cannot be mistaken for a percentage passed
     * to onProgress.
     */
    public interface CalibrationCallback {
        int CALIBRATION_FAILED = -0x1;
        int CALIBRATION_TIMEOUT = -0x2;
        int CALIBRATION_IN_PROCESS = -0x3;
        int UNKNOWN_POSTURE_TYPE = -0x4;
        int SITTING_CALIBRATION_FIRST_PLEASE = -0x5;
        void onStart();

        void onSuccess(Map<String, Object> result);

        void onFailure(int code, String error);

        void onProgress(int percent);

        void onCancel();
    }
}
