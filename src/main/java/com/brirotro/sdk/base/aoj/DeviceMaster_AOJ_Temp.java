/*
 * Turns records parsed from a thermometer into stored readings and status callbacks, and queues
 * its commands. onDataParse sorts each record by type. Readings become VitalData, which is posted
 * for saving and passed to the delegate. Status records cache the battery level and mode on the
 * device. Timestamps of live readings are kept per device in MMKV, so that a stored record seen
 * again later is skipped. Each command goes through mAOJDispatcher as a numbered request type.
 * readyDevice syncs the clock first and queries device info after it.
 */
package com.brirotro.sdk.base.aoj;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.command.vv200.VV200Constants;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.aoj.AOJ_TempManager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.DataType.DataKey;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.GSON;

import app.ble.RecordParser;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.ahtemp.ErrorTempData;
import device.ahtemp.HistoryTempData;
import device.ahtemp.Mode;
import device.ahtemp.ModeResponse;
import device.ahtemp.SettingCommand;
import device.ahtemp.TempStatus;
import device.ahtemp.TempSummary;
import device.ahtemp.CommandCode;

public class DeviceMaster_AOJ_Temp extends DeviceMaster_AOJ {

    private static final String TAG = "DeviceMaster_AOJ_Temp";
    /**
     * Last status record from the device, null until one arrives; a mode reply only changes its
     * mode, so a reply that comes before any status is dropped.
     */
    private TempStatus mAHTempStatus;
    /**
     * Gson type token that lets the stored JSON array of timestamps read back as a list of Long.
     */
    private static final Type sList = new TypeToken<ArrayList<Long>>() {
    }.getType();
    /**
     * Key prefix; the device id is appended so each device keeps its own timestamp list.
     */
    private static final String AOJ_TEMP_SAVE_TIME = "aoj_temp_save_time_";

    /**
     * Builds one VitalData from a reading, posts it for saving and hands it to the delegate under
     * the key "data".
     */
    private void onDataParseTemp(HistoryTempData rawBase) {
        // A stored record is dropped when a live reading with a timestamp within 1 of it was
        // already seen. Live readings record their timestamp for this check, so the same value
        // fetched again from device memory is not saved twice.
        if (rawBase.isHistoryMarker()) {
            if (isSameReceiveData(rawBase.getTimestamp())) {
                return;
            }
        }
        if (!rawBase.isHistoryMarker()) {
            saveReceiveData(rawBase.getTimestamp());
        }
        ByteBuffer buffer = ByteBuffer.wrap(rawBase.getData()).order(ByteOrder.BIG_ENDIAN);

        // In a live reading bytes 1 and 2 are an unsigned value in hundredths of a degree, so 3650
        // becomes 36.5; a stored record holds it further on, where its parser reads it.
        float temperature = rawBase.isHistoryMarker() ? rawBase.getTemp()
                : (float) (ByteUtils.byte2UnsignedInt(buffer.get(1), buffer.get(2)) / 100.0);

        VitalData vitalData = new VitalData();
        vitalData.deviceID = mDevice.getId();
        vitalData.deviceModel = DeviceModel.AOJ_TEMP;
        vitalData.deviceId = mDevice.getId();
        vitalData.putData(DataKey.deviceType, getDeviceType());
        vitalData.deviceName = mDevice.getName();
        vitalData.deviceSN = TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn();
        // The device timestamp is in seconds and is scaled to milliseconds, e.g. 1200 becomes
        // 1200000.
        vitalData.time = rawBase.getTimestamp() * 1000L;
        vitalData.putData(DataKey.time, vitalData.time);
        vitalData.putData(DataKey.receiveTime, System.currentTimeMillis());
        vitalData.putData(DataKey.flash, rawBase.isHistoryMarker());
        vitalData.putData(AOJConstants.DataKeys.measureIndex, rawBase.getNum());
        vitalData.putData(AOJConstants.DataKeys.measureMode, rawBase.getMode().getValue());
        long nowTime = System.currentTimeMillis();
        // Battery is attached only to a recent measurement. If the time parsed from the record's
        // name is 45 minutes old (over 30), or equals now exactly, -1 is stored; otherwise the
        // last device level is stored, clamped. A parse failure, or a missing level that fails to
        // unbox, lands in the catch, which stores the level or -1.
        try {
            long measureTime = DateFormat.parse(rawBase.getName(), "yyyy-MM-dd HH:mm:ss");
            if (measureTime == nowTime || measureTime + 30 * 60 * 1000 < nowTime) {
                vitalData.putData(DataKey.battery, -1);
            } else {
                vitalData.putData(DataKey.battery, getBattery((Integer) mDevice.getExtraInfo("batteryLevel")));
            }
        } catch (Exception e) {
            Integer level = (Integer) mDevice.getExtraInfo("batteryLevel");
            vitalData.putData(DataKey.battery, level == null ? -1 : getBattery(level));
        }
        // The raw and displayed temperatures are the same value, stored as text.
        vitalData.putData(VV200Constants.DataKeys.rawTemp, temperature + "");
        vitalData.putData(VV200Constants.DataKeys.displayTemp, temperature + "");
        DatabaseManager.postDataSaveEvent(vitalData);
        if (delegate != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("data", vitalData);
            delegate.onReceiveData(mDevice, result);
        }
    }

    /**
     * Clamps to the range 0 to 100, so 120 gives 100 and -5 gives 0.
     */
    private int getBattery(int level) {
        return level > 100 ? 100 : level < 0 ? 0 : level;
    }

    /**
     * Reports a match when any saved timestamp differs by at most 1. For example, 1000 matches a
     * saved 999 or 1001 but not 998. A missing list reads as "[]" and gives false.
     */
    private boolean isSameReceiveData(long timeStamp) {
        List<Long> sList = GSON.fromJson(
                VivaLINKMMKV.defaultMMKV().getString(AOJ_TEMP_SAVE_TIME + mDevice.getId(), "[]"), DeviceMaster_AOJ_Temp.sList);
        for (int i = 0; i < sList.size(); i++) {
            long savedTime = sList.get(i);
            long diff = Math.abs(timeStamp - savedTime);
            if (diff <= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the timestamp and drops the oldest entry once the list passes 40, so it keeps the 40
     * most recent live timestamps.
     */
    private void saveReceiveData(long timeStamp) {
        List<Long> sList = GSON.fromJson(
                VivaLINKMMKV.defaultMMKV().getString(AOJ_TEMP_SAVE_TIME + mDevice.getId(), "[]"), DeviceMaster_AOJ_Temp.sList);
        sList.add(timeStamp);
        if (sList.size() > 40) {
            sList.remove(0);
        }
        VivaLINKMMKV.defaultMMKV().putString(AOJ_TEMP_SAVE_TIME + mDevice.getId(), GSON.toJson(sList));
    }


    /**
     * Only the reading path and the status path reach the final onComplete. The reading path
     * passes a null result there, since the reading itself already went to the delegate.
     */
    @Override
    protected void onDataParse(RecordParser rawData) {
        Map<String, Object> result = null;
        if (rawData instanceof HistoryTempData) {
            onDataParseTemp((HistoryTempData) rawData);
        } else if (rawData instanceof ErrorTempData) {
            ErrorTempData errorTempData = (ErrorTempData) rawData;
            onError(errorTempData.getCode(), errorTempData.toString());
            return;
        } else if (rawData instanceof TempStatus) {
            mAHTempStatus = (TempStatus) rawData;
            // A single-byte record keeps the parser's battery value. For BCD, 0x85 becomes the
            // text "85" and so 85. A nibble above 9 gives text that fails to parse, and the status
            // then keeps its own value.
            if (rawData.getData().length > 1) {
                try {
                    // the battery byte is BCD encoded
                    int battery = Integer.parseInt(Integer.toHexString(rawData.getData()[1] & 0xFF));
                    mAHTempStatus.setBattery(getBattery(battery));
                } catch (Exception e) {

                }
            }
            // Stored on the device so that later readings can attach this level.
            mDevice.putExtraInfo("batteryLevel", getBattery(mAHTempStatus.getBattery()));
            result = new HashMap<>();
            result.put("battery", getBattery(mAHTempStatus.getBattery()));
            // A mode outside these five leaves "mode" out of the result map.
            if (mAHTempStatus.getMode() == Mode.Adult) {
                result.put("mode", AOJ_TempManager.Mode.Adult);
            } else if (mAHTempStatus.getMode() == Mode.Children) {
                result.put("mode", AOJ_TempManager.Mode.Children);
            } else if (mAHTempStatus.getMode() == Mode.Ear) {
                result.put("mode", AOJ_TempManager.Mode.Ear);
            } else if (mAHTempStatus.getMode() == Mode.Material) {
                result.put("mode", AOJ_TempManager.Mode.Material);
            } else if (mAHTempStatus.getMode() == Mode.Unknown) {
                result.put("mode", AOJ_TempManager.Mode.Unknown);
            }
        } else if (rawData instanceof TempSummary) {
            // The stored-record count is reported on its own, without the status fields.
            TempSummary temp = (TempSummary) rawData;
            Map<String, Object> resultSummary = new HashMap<>();
            resultSummary.put("count", temp.getCount());
            onComplete(resultSummary);
            return;
        } else if (rawData instanceof ModeResponse) {
            // Only the cached mode is updated; no callback is made.
            ModeResponse temp = (ModeResponse) rawData;
            if (mAHTempStatus != null) {
                mAHTempStatus.setMode(temp.getMode());
            }
            return;
        } else {
            return;
        }
        onComplete(result);
    }

    public DeviceMaster_AOJ_Temp(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }


    /**
     * Queues request type 5002 with a 5-second timeout; the other request methods follow the same
     * pattern with their own type codes.
     */
    public void deleteAllTempData(Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5002).build();
        AOJCommand call = new AOJCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }

    /**
     * Sends the clear-data setting without waiting for a reply, outside the command queue.
     */
    public void deleteHistory() {
        SettingCommand command = new SettingCommand(CommandCode.ClearData);
        pushSettingNoRespond(command);
    }

    @Override
    public void onConnected(String addr) {
        super.onConnected(addr);
        // Each new connection asks for device info, with no callback.
        queryTempDeviceInfo(null);
    }

    public void queryTempDeviceInfo(Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5003).build();
        AOJCommand call = new AOJCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }

    /**
     * Type 5001 uses the history-read command class rather than the plain command.
     */
    public void readHistoryTempData(Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5001).build();
        AOJCommand call = new AOJTempReadHistoryCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }

    @Override
    protected void readyDevice(BluetoothConnectListener listener) {
        super.readyDevice(listener);
        // query the device info once the time sync is done, whether it succeeded or not
        syncTempDeviceTime(new Callback() {
            @Override
            public void onComplete(Map<String, Object> result) {
                queryTempDeviceInfo(new Callback() {
                });
            }

            @Override
            public void onError(int code, String msg) {
                queryTempDeviceInfo(new Callback() {
                });
            }
        });
    }

    /**
     * Mode codes map 1 to Adult, 2 to Children, 3 to Ear and 4 to Material; any other value sends
     * Unknown.
     */
    public void setTempMeasureMode(int mode, Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5004).build();
        request.addParam("mode", mode == 1 ? Mode.Adult : mode == 2 ? Mode.Children : mode == 3 ? Mode.Ear : mode == 4 ? Mode.Material : Mode.Unknown);
        AOJCommand call = new AOJCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }

    /**
     * Type 5006, queued behind any pending commands.
     */
    public void startTempMeasuring(Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5006).build();
        AOJCommand call = new AOJCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }

    /**
     * Type 5005; readyDevice chains the info query after it, whatever the outcome.
     */
    public void syncTempDeviceTime(Callback callback) {
        AOJCommandRequest request = new AOJCommandRequest.Builder().setTimeout(5000).setType(5005).build();
        AOJCommand call = new AOJCommand(mDevice, request, callback);
        call.setDispatcher(mAOJDispatcher);
        mAOJDispatcher.enqueue(call);
    }
}
