/*
 * Drives an AOJ blood pressure monitor in both directions: public requests become AOJCommand
 * objects queued on the inherited mAOJDispatcher, and parsed device records become callbacks,
 * stored readings and status maps. Most command methods first check whether the current command
 * has type 5009, which is the type startBPMeasuring enqueues. If it does, they refuse with error
 * 7002, so during a measurement only the stop path and the pushSetting helpers act. onDataParse is
 * the single entry point for incoming records. It updates the shared isMeasuring and mCompleteTime
 * fields, caches the latest DeviceInfo for battery reporting, and passes finished measurements to
 * onDataParseBP. mDeviceSelfCallback, when set, receives measuring-state updates.
 */
package com.brirotro.sdk.base.aoj;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.SigDataManager;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import app.ble.BleDeviceInfo;
import app.ble.RecordParser;

import device.protocol.ConfigResponse;
import device.protocol.ConfigSetting;
import device.protocol.ConfigType;
import device.protocol.DeviceInfo;
import device.protocol.ErrorData;
import device.protocol.MeasurementData;
import device.protocol.PressureData;
import device.protocol.SyncResponse;
import device.protocol.SyncSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Device master for AOJ blood pressure monitors.
 */
public class DeviceMaster_AOJ_BP extends DeviceMaster_AOJ {
    private static final String TAG = "DeviceMaster_AOJ_BP";
    /**
     * Latest status record from the device, which onDataParseBP reads for battery. It stays null
     * until the first DeviceInfo record arrives, and readings then carry battery -1.
     */
    private DeviceInfo mAHBpmStatus;

    /**
     * Sends the status request directly through pushSetting, with no queue, no timeout and no busy
     * check, unlike the Callback overload below.
     */
    public void queryBPDeviceStatus() {
        pushSetting(new ConfigSetting(ConfigType.StatusSync));
    }

    public void queryBPDeviceStatus(Callback callback) {
        // Guard shared by the command methods: while a type 5009 command is current, the request
        // is rejected at once with 7002 and nothing is queued.
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        // Type 5014 with a 5000 ms timeout; as in every command method here, the command is bound
        // to mAOJDispatcher before it is enqueued.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).setType(5014).build();
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    public DeviceMaster_AOJ_BP(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }

    /**
     * Set by a local start or by pressure records, and cleared by a result, an error or a stop;
     * stopBPMeasuring reads it to decide whether to send a stop when no command is current.
     */
    private boolean isMeasuring = false;
    private Callback mDeviceSelfCallback;

    /**
     * elapsedRealtime of the last start, stop, result or error. Pressure records re-arm
     * isMeasuring only when more than 2000 ms have passed since this mark, so late pressure
     * records right after a stop or result leave the state unchanged.
     */
    private long mCompleteTime = 0;

    /**
     * Builds a request with only a type and a timeout and no params; only stopBPMeasuring uses it.
     */
    private AOJCommandRequest getCommandRequest(int type, int timeOut) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(timeOut).setType(type).build();
        return request;
    }

    // Maps the device's battery level (0-3) to a percentage, -1 if unknown
    private int getRealBattery(int batteryLevel) {
        // For example, level 2 gives 66, while 4 or any negative level falls through to -1.
        if (batteryLevel == 0) {
            return 0;
        } else if (batteryLevel == 1) {
            return 33;
        } else if (batteryLevel == 2) {
            return 66;
        } else if (batteryLevel == 3) {
            return 100;
        } else {
            return -1;
        }
    }


    public void deleteBPHistoryData(int user, Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        // Type 5012, carrying the user number as the "user" param.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).addParam("user", user).setType(5012).build();
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    @Override
    public void destroy() {
        // The listener is dropped before base teardown, so measuring-state updates stop reaching
        // it.
        mDeviceSelfCallback = null;
        super.destroy();
    }

    public void getHistoryData(int user) {
        SyncSetting syncSetting = new SyncSetting(1);
        // User 0 means all users, so the sync-all flag is set instead of a user number;
        // getHistoryData(2) syncs only user 2. The setting goes out through pushSetting, not the
        // dispatcher queue.
        if (user == 0) {
            syncSetting.setSyncAll(true);
        } else {
            syncSetting.setUserNum(user);
        }
        pushSetting(syncSetting);
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void powerOffBPDevice(Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        // Type 5016 with a 5000 ms timeout.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).setType(5016).build();
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    @Override
    protected void getDeviceInfo(String address, BleDeviceInfo bleDeviceInfo) {
        super.getDeviceInfo(address, bleDeviceInfo);
        // After the base device-info handling, a status sync is requested so that mAHBpmStatus
        // fills early and later readings can carry battery.
        pushSetting(new ConfigSetting(ConfigType.StatusSync));
    }

    @Override
    protected void onDataParse(RecordParser recordParser) {
        // The branches that fall through all end in the single onComplete(resultMap) at the
        // bottom; the branches that return early never reach it.
        HashMap<String, Object> resultMap = null;
        if (recordParser instanceof MeasurementData) {
            // A finished measurement stamps the completion time and clears measuring before the
            // reading is stored, so the listener below sees isMeasuring false.
            mCompleteTime = SystemClock.elapsedRealtime();
            isMeasuring = false;
            onDataParseBP((MeasurementData) recordParser);
            if (mDeviceSelfCallback != null) {
                HashMap<String, Object> map = new HashMap();
                map.put("isMeasuring", isMeasuring);
                mDeviceSelfCallback.onComplete(map);
            }
        } else if (recordParser instanceof DeviceInfo) {
            mAHBpmStatus = (DeviceInfo) recordParser;
            // The versions go into the device extras, which onDataParseBP serialises into each
            // reading's deviceInfo.
            mDevice.putExtraInfo("hwVersion", mAHBpmStatus.getHardwareVersion());
            mDevice.putExtraInfo("softwareVersion", mAHBpmStatus.getSoftwareVersion());
            resultMap = new HashMap();
            resultMap.put("historyData2", mAHBpmStatus.getHistoryData2());
            resultMap.put("historyData1", mAHBpmStatus.getHistoryData1());
            resultMap.put("softwareVersion", mAHBpmStatus.getSoftwareVersion());
            resultMap.put("hwVersion", mAHBpmStatus.getHardwareVersion());
            resultMap.put("currentUser", mAHBpmStatus.getCurrentUser());
            // The battery level is converted to a percentage here, so a raw 1 is reported as 33.
            resultMap.put("battery", getRealBattery(mAHBpmStatus.getBattery()));
        } else if (recordParser instanceof ConfigResponse) {
            ConfigResponse configResponse = (ConfigResponse) recordParser;
            resultMap = new HashMap();
            resultMap.put("currentUser", configResponse.getCurrentUser());
            resultMap.put("timeState", configResponse.getTimeState());
            resultMap.put("voiceState", configResponse.getVoiceState());
            resultMap.put("config", configResponse.getConfig());
            resultMap.put("resp", configResponse.getResp());
            // A config reply is reported only while a command other than type 5009 is current;
            // with no command, or during a measurement, it is dropped without onComplete.
            if (mAOJDispatcher.getCurrentCommand() == null || mAOJDispatcher.getCurrentCommand().getType() == 5009) {
                return;
            }
        } else if (recordParser instanceof PressureData) {
            // Example: if a stop set mCompleteTime at 10000 ms, a pressure record at 11500 leaves
            // isMeasuring unchanged, and one at 12100 sets it true.
            if (mCompleteTime + 2000 < SystemClock.elapsedRealtime()) {
                isMeasuring = true;
            }
            PressureData pressureData = (PressureData) recordParser;
            Map m = new HashMap();
            m.put("pressure", pressureData.getPressure());
            m.put("pulseState", pressureData.getPulseState());
            if (mAOJDispatcher.getCurrentCommand() != null) {
                // Live cuff pressure goes straight to the running command's poster as an interim
                // result, and the branch returns without the final onComplete.
                mAOJDispatcher.getCurrentCommand().getPoster().onComplete(m);
            }
            if (mDeviceSelfCallback != null) {
                HashMap<String, Object> map = new HashMap();
                map.put("isMeasuring", isMeasuring);
                mDeviceSelfCallback.onComplete(map);
            }
            return;
        } else if (recordParser instanceof ErrorData) {
            // An error ends the measurement just as a result does; both the listener and the base
            // onError receive the device error code and the record's text.
            mCompleteTime = SystemClock.elapsedRealtime();
            isMeasuring = false;
            ErrorData errorData = (ErrorData) recordParser;
            if (mDeviceSelfCallback != null) {
                mDeviceSelfCallback.onError(errorData.getErrorCode(), errorData.toString());
            }
            onError(errorData.getErrorCode(), errorData.toString());
            return;
        } else if (recordParser instanceof SyncResponse) {
            SyncResponse syncResponse = (SyncResponse) recordParser;
            resultMap = new HashMap();
            // For a sync reply, only the record count is reported.
            resultMap.put("count", syncResponse.getCountOfData());
        } else {
            return;
        }
        onComplete(resultMap);
    }

    private void onDataParseBP(MeasurementData data) {

        // receiveTime is the phone clock. dataTime starts at that clock too and is replaced by the
        // device timestamp when the record's name parses.
        long receiveTime = System.currentTimeMillis();
        SampleData sampleData = new SampleData();
        sampleData.deviceID = mDevice.getId();
        sampleData.deviceId = mDevice.getId();
        sampleData.deviceModel = DeviceModel.AOJ_BP;
        sampleData.putData(DataType.DataKey.deviceType, getDeviceType());
        sampleData.deviceName = mDevice.getName();
        long dataTime = System.currentTimeMillis();

        // flash is true only for readings that arrive while a type 5011 command is current, which
        // is the type syncBPHistoryData enqueues.
        sampleData.putData(DataType.DataKey.flash, mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5011 ? true : false);
        try {
            dataTime = DateFormat.parse(data.getName(), "yyyy-MM-dd HH:mm:ss");
            // Battery is attached only when the device time differs from receiveTime and
            // receiveTime is no later than dataTime + 1,800,000 ms. Example: a reading stamped
            // 10:00:00 and received at 10:20 gets battery, but one received at 10:31 gets -1.
            if (dataTime != receiveTime && receiveTime <= dataTime + 1000 * 60 * 30) {
                if (mAHBpmStatus != null) {
                    sampleData.putData(DataType.DataKey.battery, getRealBattery(mAHBpmStatus.getBattery()));
                } else {
                    sampleData.putData(DataType.DataKey.battery, -1);
                }
            } else {
                sampleData.putData(DataType.DataKey.battery, -1);
            }
        } catch (Exception ex) {
            // An unparseable name leaves dataTime at the phone clock and sets battery to -1.
            sampleData.putData(DataType.DataKey.battery, -1);
        }


        // The product is chosen by name prefix. Names starting "BP_AOJ-33B" always report user 0,
        // and every other name is tagged 30B and keeps the record's user number.
        if (mDevice.getName().startsWith("BP_AOJ-33B")) {
            sampleData.putData(BleSigBPConstants.DataKeys.productType, "AOJ_BP_33B");
            sampleData.putData(BleSigBPConstants.DataKeys.userId, 0);
        } else {
            sampleData.putData(BleSigBPConstants.DataKeys.productType, "AOJ_BP_30B");
            sampleData.putData(BleSigBPConstants.DataKeys.userId, data.getUserNumber());
        }
        sampleData.putData(BleSigBPConstants.DataKeys.unit, "mmHg");
        sampleData.putData(BleSigBPConstants.DataKeys.sys, data.getSystolic());
        sampleData.putData(BleSigBPConstants.DataKeys.dia, data.getDiastolic());
        sampleData.putData(BleSigBPConstants.DataKeys.heartRate, data.getPulse());
        sampleData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));
        sampleData.setTime(dataTime);

        // Arrhythmia Detection
        sampleData.putData(BP5SConstant.DataKeys.arrhythmia, data.isIrregularPulse());
        sampleData.deviceSN = TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn();
        sampleData.putData(DataType.DataKey.time, dataTime);
        sampleData.putData(DataType.DataKey.receiveTime, receiveTime);
        // The reading is saved first, then logged, sent to SigDataManager and finally passed to
        // the delegate if one is set; the map holds the SampleData under "data".
        VitalData vitalData = new VitalData(sampleData);
        DatabaseManager.postDataSaveEvent(vitalData);

        Map map = new HashMap();
        map.put("data", sampleData);
        LogUtils.v(TAG, LogCommon.getPrefix(mDevice, this) + ", " + GSON.toJson(map));
        SigDataManager.getInstance().notifySigBPData(map);
        if (delegate != null) {
            delegate.onReceiveData(mDevice, map);
        }
    }

    @Override
    protected void readyDevice(BluetoothConnectListener bluetoothConnectListener) {
        super.readyDevice(bluetoothConnectListener);
        // The clock is synced on ready with an empty callback, so the outcome is ignored, and the
        // 5009 guard still applies.
        syncBPDeviceTime(new Callback() {
        });
    }

    public void setDeviceSelfCallback(Callback mDeviceSelfCallback) {
        this.mDeviceSelfCallback = mDeviceSelfCallback;
    }

    public void startBPMeasuring(Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is measuring, please try again later.");
            return;
        }
        // Measuring is marked at once only when the dispatcher is idle. Otherwise the 5009 command
        // waits in the queue, and isMeasuring is left for pressure records to set.
        if (mAOJDispatcher.getCurrentCommand() == null) {
            isMeasuring = true;
            mCompleteTime = SystemClock.elapsedRealtime();
            if (mDeviceSelfCallback != null) {
                HashMap<String, Object> map = new HashMap();
                map.put("isMeasuring", isMeasuring);
                mDeviceSelfCallback.onComplete(map);
            }
        }
        // The measurement gets a 120000 ms timeout, against 5000 ms for the other commands.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(120000).setType(5009).build();
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }


    public void stopBPMeasuring(Callback callback) {

        // A stop is sent in two cases: isMeasuring is set while no command is current, or the
        // start command is current. In any other state nothing is enqueued and the callback is not
        // invoked.
        if (isMeasuring && mAOJDispatcher.getCurrentCommand() == null) {
            AOJCommand command = new AOJCommand(mDevice, getCommandRequest(5010, 5000), callback);
            command.setDispatcher(mAOJDispatcher);
            // The stop command is queued with Immediately priority, and the local state is cleared
            // right away rather than waiting for a device reply.
            command.setPriority(AOJCommand.Priority.Immediately);
            mAOJDispatcher.enqueue(command);
            mCompleteTime = SystemClock.elapsedRealtime();
            isMeasuring = false;
            if (mDeviceSelfCallback != null) {
                HashMap<String, Object> map = new HashMap();
                map.put("isMeasuring", isMeasuring);
                mDeviceSelfCallback.onComplete(map);
            }
        } else if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            AOJCommand command = new AOJCommand(mDevice, getCommandRequest(5010, 5000), callback);
            command.setDispatcher(mAOJDispatcher);
            command.setPriority(AOJCommand.Priority.Immediately);
            mAOJDispatcher.enqueue(command);
            // The running start command is cancelled only after the stop command has been
            // enqueued.
            mAOJDispatcher.getCurrentCommand().onCancel();
            mCompleteTime = SystemClock.elapsedRealtime();
            isMeasuring = false;
            if (mDeviceSelfCallback != null) {
                HashMap<String, Object> map = new HashMap();
                map.put("isMeasuring", isMeasuring);
                mDeviceSelfCallback.onComplete(map);
            }
        }

    }

    public void switchBPDeviceUser(int user, Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).addParam("user", user).setType(5013).build();
        // Uses AOJBPSwitchUserCommand rather than a plain AOJCommand, with the user number as the
        // "user" param.
        AOJCommand command = new AOJBPSwitchUserCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    public void syncBPDeviceTime(Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).setType(5015).build();
        // Type 5015 with a 5000 ms timeout; readyDevice also calls this on each ready.
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    public void syncBPHistoryData(int user, Callback callback) {
        if (mAOJDispatcher.getCurrentCommand() != null && mAOJDispatcher.getCurrentCommand().getType() == 5009) {
            callback.onError(7002, "The device is under measurement, please try again later.");
            return;
        }
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).addParam("user", user).setType(5011).build();
        // Uses AOJBPReadHistoryCommand; while it is current, onDataParseBP marks incoming readings
        // with flash true.
        AOJCommand command = new AOJBPReadHistoryCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }
}
