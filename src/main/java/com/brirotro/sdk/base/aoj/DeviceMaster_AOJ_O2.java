/*
 * Handles AOJ pulse oximeters: incoming records become live SpO2 readings, a battery level and
 * alarm thresholds, and alarm reads and writes are queued on the inherited dispatcher. Battery
 * records are clamped and kept in the device extras, and alarm records are cached in mAHSpO2Alarm;
 * onDataParseO2 reads both when building each reading. readyDevice reads the alarm values so that
 * thresholds can be attached to later readings. Every reading goes to the delegate, but the
 * database receives valid readings plus at most three consecutive invalid ones.
 */
package com.brirotro.sdk.base.aoj;

import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DeviceInfoGsonUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import app.ble.RecordParser;

import java.util.HashMap;
import java.util.Map;

import device.oximeter.BatteryData;
import device.oximeter.Spo2AlarmData;
import device.oximeter.Spo2AlarmSetting;
import device.oximeter.Spo2Data;

public class DeviceMaster_AOJ_O2 extends DeviceMaster_AOJ {
    private static final String TAG = "DeviceMaster_AOJ_O2";
    /**
     * Stays null until an alarm record arrives, and until then readings are built without
     * threshold fields.
     */
    private Spo2AlarmData mAHSpO2Alarm;
    /**
     * Clamped to the range 0 to 100 before being stored in the extras as "batteryLevel".
     */
    private int battery = 0;

    public void readSpO2AlarmValue() {
        // Sends the alarm query directly through pushSetting; the result still arrives through the
        // Spo2AlarmData branch of onDataParse.
        pushSetting(new Spo2AlarmSetting());
    }

    public void readSpO2AlarmValue(Callback callback) {
        // Type 5007 with a 5000 ms timeout.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).setType(5007).build();
        AOJCommand command = new AOJCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }

    public DeviceMaster_AOJ_O2(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }

    /**
     * Number of consecutive invalid readings saved so far; a valid reading resets it to 0.
     */
    private int invalidCount = 0;

    private void onDataParseO2(Spo2Data spo2Data) {
        int spo2 = 0;
        // Values above 100 are treated as 0, which the save logic below counts as invalid.
        if(spo2Data.getSpo2() >100){
            spo2 = 0;
        }else{
            spo2 = spo2Data.getSpo2();
        }
        Map map = new HashMap();
        map.put(CheckmeO2Constants.DataKeys.pi, spo2Data.getPi());
        map.put(DataType.DataKey.time, System.currentTimeMillis());
        map.put(CheckmeO2Constants.DataKeys.spo2, spo2Data.getSpo2() > 100 ? 0 : spo2Data.getSpo2());
        map.put(CheckmeO2Constants.DataKeys.pr, spo2Data.getPulseRate());
        if (mDevice != null && mDevice.getExtraInfo("batteryLevel") != null) {
            // Battery comes from the extras, capped at 100, or -1 when no battery record has been
            // seen yet.
            map.put(DataType.DataKey.battery, ((Integer) mDevice.getExtraInfo("batteryLevel")) > 100 ? 100 : mDevice.getExtraInfo("batteryLevel"));
        } else {
            map.put(DataType.DataKey.battery, -1);
        }
        VitalData vitalData = new VitalData();
        vitalData.deviceID = mDevice.getId();
        vitalData.deviceId = mDevice.getId();
        vitalData.deviceModel = DeviceModel.AOJ_O2;
        vitalData.putData(DataType.DataKey.deviceType, getDeviceType());
        vitalData.deviceName = mDevice.getName();
        vitalData.deviceSN = TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn();
        // time, setTime and the first receiveTime all reuse the single clock read stored in the
        // map, so they match.
        vitalData.setTime((Long) map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.time, map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.receiveTime, map.get(DataType.DataKey.time));
        vitalData.putData(DataType.DataKey.flash, false);
        // This second write replaces the receiveTime set above with a fresh clock read.
        vitalData.putData(DataType.DataKey.receiveTime, System.currentTimeMillis());
        vitalData.putData(DataType.DataKey.deviceInfo, DeviceInfoGsonUtils.toJson(mDevice.getExtras()));
        if (mAHSpO2Alarm != null) {
            vitalData.putData(AOJConstants.DataKeys.HRLowThr, mAHSpO2Alarm.getMinPulseRate());
            vitalData.putData(AOJConstants.DataKeys.HRHighThr, mAHSpO2Alarm.getMaxPulseRate());
            vitalData.putData(AOJConstants.DataKeys.CurOxiThr, mAHSpO2Alarm.getMinSpo2());
        }
        vitalData.addExtras(map);
        SampleData sampleData = new SampleData(vitalData);
        if (delegate != null) {
            // "data" is added to the map only for the delegate call, after the map was handed to
            // addExtras.
            map.put("data", sampleData);
            delegate.onReceiveData(mDevice, map);
        }
        LogUtils.v(TAG, LogCommon.getPrefix(mDevice, this) + ", " + GSON.toJson(vitalData));
        // Example: a reading of 97 is saved and resets the count. Three readings of 0 in a row are
        // saved, and a fourth is dropped, until a valid reading resets the count.
        if (spo2 != -1 && spo2 != 0) {
            invalidCount = 0;
            DatabaseManager.postDataSaveEvent(vitalData);
        } else if (invalidCount < 3) {
            invalidCount++;
            DatabaseManager.postDataSaveEvent(vitalData);
        }
    }

    @Override
    protected void onDataParse(RecordParser recordParser) {
        if (recordParser instanceof Spo2Data) {
            onDataParseO2((Spo2Data) recordParser);
        } else if (recordParser instanceof BatteryData) {
            battery = ((BatteryData) recordParser).getBatteryLevel();
            if (battery > 100) {
                battery = 100;
            } else if (battery < 0) {
                battery = 0;
            }
            // The clamped value becomes the extras entry that onDataParseO2 reads for each
            // reading.
            mDevice.putExtraInfo("batteryLevel", battery);

        } else if (recordParser instanceof Spo2AlarmData) {
            mAHSpO2Alarm = (Spo2AlarmData) recordParser;
            Map<String, Object> map = new HashMap<>();
            map.put("minSpo2", mAHSpO2Alarm.getMinSpo2());
            map.put("maxPulseRate", mAHSpO2Alarm.getMaxPulseRate());
            map.put("minPulseRate", mAHSpO2Alarm.getMinPulseRate());
            // Alarm thresholds are reported through onComplete and cached for use in later
            // readings.
            onComplete(map);
        }
    }

    @Override
    protected void readyDevice(BluetoothConnectListener listener) {
        super.readyDevice(listener);
        // Alarm values are read on ready with an empty callback; only the cached mAHSpO2Alarm from
        // the reply is used.
        readSpO2AlarmValue(new Callback() {
        });
    }

    public void setSpO2AlarmValue(int minSpo2, int minPulseRate, int maxPulseRate, Callback callback) {
        // Type 5008, carrying the three threshold params, is sent through AOJO2SetAlarmCommand.
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000L).setType(5008).addParam("minSpo2", minSpo2).addParam("minPulseRate", minPulseRate).addParam("maxPulseRate", maxPulseRate).build();
        AOJCommand command = new AOJO2SetAlarmCommand(mDevice, request, callback);
        command.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(command);
    }
}
