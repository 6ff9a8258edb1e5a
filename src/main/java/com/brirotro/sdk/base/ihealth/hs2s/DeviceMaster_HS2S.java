/*
 * Drives an HS2S body-composition scale through a command queue. Each public request method checks
 * for a control, packs its arguments into a typed iHealthCommandRequest with a 5000 ms timeout and
 * enqueues it on the shared dispatcher. realExecute later routes that request type to the matching
 * HS2SControl call. Replies come back through onDeviceNotify, keyed by an action string, and
 * become onComplete or onError for the dispatcher's current command, or delegate data for live
 * weights and body-fat results. Measurement records are flattened into a key map, stamped with the
 * user id from the last user-specific request, saved through DatabaseManager and passed to the
 * delegate. onConnected must run first, because it fetches the control every command needs, and
 * then reads device info before readying the device.
 */
package com.brirotro.sdk.base.ihealth.hs2s;

import android.content.Context;
import android.text.TextUtils;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.ihealth.DeviceMaster_iHealth;
import com.brirotro.sdk.base.ihealth.VViHealthCmdInstance;
import com.brirotro.sdk.base.ihealth.iHealthCommand;
import com.brirotro.sdk.base.ihealth.iHealthCommandRequest;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.bp5s.ResultEnum;
import com.brirotro.sdk.device.ws.WeightScaleConstants;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.LogCommon;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.control.Control;
import com.ihealth.communication.control.HS2SControl;

import app.discovery.DeviceRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Device master for the HS2S scale. Public calls become typed iHealth commands on the dispatcher.
 * realExecute forwards them to the HS2SControl, and onDeviceNotify turns the control's JSON
 * responses into completions, errors or delegate data.
 */
public class DeviceMaster_HS2S extends DeviceMaster_iHealth implements IHS2SManager {
    private static final String TAG = "DeviceMaster_HS2S";
    protected Map<String, Object> batteryInfo;

    /**
     * User id stamped as userName into every parsed or failed measurement map. realExecute
     * overwrites it when it runs a type 10010 (offline data fetch) or type 10007 (online user)
     * request, so records are tagged with whichever of those ran last. It stays empty until one of
     * them has run.
     */
    private String mCurrentUserId = "";

    /**
     * Returns null when there is no control yet or when it is not a HS2SControl. Every public
     * command checks for null first.
     */
    private HS2SControl getControl() {
        // mDeviceControl is filled in by onConnected from the DeviceRegistry, so before a
        // connection this returns null and every public command fails fast with the
        // not-initialized error.
        final Control control = mDeviceControl;
        if (control == null) return null;
        return control instanceof HS2SControl ? (HS2SControl) control : null;
    }

    /**
     * Turns one body-fat record from the control into the SDK's weight-scale key map, saves it as
     * VitalData and hands it to the delegate. isFlash is true for history records and false for a
     * live result. Any missing JSON field makes the Gson get call return null, and the chained
     * call then throws, so the whole record is lost rather than saved partially. BMI, BMR and lean
     * mass are computed here rather than read from the record.
     */
    private Map<String, Object> getParsedData(JsonObject jsonObject, boolean isFlash) {
        Map<String, Object> datas = new HashMap<>();
        //数据分析解析出来的状态值
        datas.put(WeightScaleConstants.DataKeys.status, 0);

        //脏器脂肪等级
        datas.put(WeightScaleConstants.DataKeys.vfr, jsonObject.get("visceral_fat_grade").getAsString());
        //蛋白质
        datas.put(WeightScaleConstants.DataKeys.proteinRate, jsonObject.get("protein_rate").getAsString());
        //体重
        datas.put(WeightScaleConstants.DataKeys.weight, jsonObject.get("weight").getAsFloat());
        //骨量
        datas.put(WeightScaleConstants.DataKeys.boneMass, jsonObject.get("bone_salt_content").getAsString());
        //体脂率
        datas.put(WeightScaleConstants.DataKeys.bodyFatRate, jsonObject.get("body_fit_percentage").getAsString());
        //性别
        datas.put(WeightScaleConstants.DataKeys.sex, jsonObject.get("gender").getAsInt());
        //身体年龄
        datas.put(WeightScaleConstants.DataKeys.bodyAge, jsonObject.get("physical_age").getAsString());
        //健身/健美
        datas.put(WeightScaleConstants.DataKeys.fitness, jsonObject.get("body_building").getAsInt());
        //含水率
        datas.put(WeightScaleConstants.DataKeys.bodyWaterPercent, jsonObject.get("body_water_rate").getAsString());
        //身高
        datas.put(WeightScaleConstants.DataKeys.height, jsonObject.get("height").getAsInt());
        //BMI
        datas.put(WeightScaleConstants.DataKeys.bmi, getBMI(jsonObject.get("weight").getAsFloat(), jsonObject.get("height").getAsInt()));
        //年龄
        datas.put(WeightScaleConstants.DataKeys.age, jsonObject.get("age").getAsInt());
        //肌肉量
        datas.put(WeightScaleConstants.DataKeys.muscle, jsonObject.get("muscle_mas").getAsString());
        //基础代谢
        datas.put(WeightScaleConstants.DataKeys.bmr, getBMR(jsonObject.get("weight").getAsFloat(), jsonObject.get("body_fit_percentage").getAsString()));
        //去脂体重
        datas.put(WeightScaleConstants.DataKeys.leanMass, getLeanMass(jsonObject.get("weight").getAsFloat(), jsonObject.get("body_fit_percentage").getAsString()));

        // Battery is reported only for fresh readings. A record measured 10 minutes ago gets the
        // battery level cached in the device extras. A record measured 40 minutes ago, past the 30
        // × 60 × 1000 ms window, gets -1, and so does one whose millisecond time equals now
        // exactly.
        long now = System.currentTimeMillis();
        // measure_time arrives in seconds and is scaled to milliseconds here and again for
        // recordTime below.
        long measureTime = jsonObject.get("measure_time").getAsLong() * 1000;
        datas.put(DataType.DataKey.battery, measureTime == now || measureTime + 30 * 60 * 1000 < now ? -1 : mDevice.getExtras().get(DataType.DataKey.battery));
        datas.put(DataType.DataKey.flash, isFlash);
        datas.put(DataType.DataKey.deviceId, mDevice.getId());
        datas.put(DataType.DataKey.deviceType, "WeightScale");
        datas.put(DataType.DataKey.deviceSN, TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn());
        datas.put(DataType.DataKey.recordTime, jsonObject.get("measure_time").getAsLong() * 1000);
        datas.put(WeightScaleConstants.DataKeys.userName, mCurrentUserId);


        // The same key map goes into the saved SampleData and to the delegate, so both see
        // identical values. The save event is posted before the delegate is called.
        SampleData sampleData = new SampleData();
        sampleData.deviceID = mDevice.getId();
        sampleData.deviceId = mDevice.getId();
        sampleData.deviceModel = DeviceModel.HS2S;
        sampleData.putData(DataType.DataKey.deviceType, "WeightScale");
        sampleData.deviceName = mDevice.getName();
        sampleData.addExtras(datas);
        DatabaseManager.postDataSaveEvent(new VitalData(sampleData));
        if (delegate != null) {
            datas.put(WeightScaleConstants.DataKeys.status, 0);
            delegate.onReceiveData(mDevice, datas);
        }
        return datas;
    }

    /**
     * Formats to exactly one decimal with no grouping separators, using the default locale and its
     * format's rounding, so 22.857 becomes "22.9". In a locale with a comma decimal separator the
     * result is "22,9". If formatting throws, the raw Float string is returned, with all its
     * decimals.
     */
    private String double1FloorDecimal(Float data) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            numberFormat.setMinimumFractionDigits(1);
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(data);
        } catch (Exception e) {
            return data.toString();
        }
    }

    /**
     * BMI from kilograms and centimetres. For 70 kg and 175 cm, 175 × 175 / 10000 = 3.0625 m², and
     * 70 / 3.0625 = 22.857, which formats as "22.9". A height of 0 divides by zero and yields an
     * infinite float rather than an exception.
     */
    private String getBMI(float weight, int height) {

        return double1FloorDecimal(weight / ((height * height) / 10000f));
    }

    /**
     * Basal metabolic rate from lean mass: 370 + 21.6 × weight × (1 − fat% / 100). With 70 kg and
     * "20" percent fat, lean mass is 56, and 370 + 1209.6 gives "1579.6". A non-numeric fat string
     * throws NumberFormatException from parseFloat, which the formatter's catch does not cover.
     */
    private String getBMR(float weight, String obf) {
        return double1FloorDecimal(370 + 21.6f * ((1 - Float.parseFloat(obf) / 100) * weight));
    }

    /**
     * Reads the control's identity JSON and copies five of its fields into a fresh map for the
     * caller and into the device extras, under the same keys in both. The JSON key spellings are
     * the control's own and must match it exactly.
     */
    private Map<String, Object> getIPS() {
        JsonObject ips = JsonParser.parseString(getControl().getIps()).getAsJsonObject();
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("fwVersion", ips.get("firmwareversion").getAsString());
        deviceInfo.put("hwVersion", ips.get("hardwareversion").getAsString());
        deviceInfo.put("modelNumber", ips.get("modenumber").getAsString());
        deviceInfo.put("sn", ips.get("serialnumber").getAsString());
        deviceInfo.put("manufacturer", ips.get("manufacture").getAsString());
        mDevice.putExtraInfo("modelNumber", ips.get("modenumber").getAsString());
        mDevice.putExtraInfo("sn", ips.get("serialnumber").getAsString());
        mDevice.putExtraInfo("fwVersion", ips.get("firmwareversion").getAsString());
        mDevice.putExtraInfo("hwVersion", ips.get("hardwareversion").getAsString());
        mDevice.putExtraInfo("manufacturer", ips.get("manufacture").getAsString());
        return deviceInfo;
    }

    /**
     * Fat-free mass in the weight's units: weight × (1 − fat% / 100). For 70 kg at "20" percent
     * this gives "56.0".
     */
    private String getLeanMass(float weight, String obf) {
        return double1FloorDecimal((1 - Float.parseFloat(obf) / 100) * weight);
    }


    /**
     * Handles a live body-fat result. Status 0 goes through the full parse, which saves the record
     * and delegates it with flash false. Any other status builds a reduced map carrying the status
     * code, describe message, the user's input profile and the device fields. That map goes only
     * to the delegate and is not posted to the database.
     */
    private void onDataParse(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        int status = jsonObject.get("status").getAsInt();
        String describe = jsonObject.get("describe").getAsString();
        JsonObject dataObject = jsonObject.getAsJsonObject("data_body_fat_result");
        if (status == 0) {
            getParsedData(dataObject, false);
        } else {
            Map<String, Object> errData = new HashMap<>();
            errData.put(WeightScaleConstants.DataKeys.status, status);
            errData.put(WeightScaleConstants.DataKeys.message, describe);
            errData.put(WeightScaleConstants.DataKeys.weight, dataObject.get("weight").getAsFloat());
            errData.put(WeightScaleConstants.DataKeys.sex, dataObject.get("gender").getAsInt());
            errData.put(WeightScaleConstants.DataKeys.height, dataObject.get("height").getAsInt());
            errData.put(WeightScaleConstants.DataKeys.age, dataObject.get("age").getAsInt());
            errData.put(WeightScaleConstants.DataKeys.fitness, dataObject.get("body_building").getAsInt());
            errData.put(WeightScaleConstants.DataKeys.message, describe);
            //deviceInfo
            errData.put(DataType.DataKey.deviceId, mDevice.getId());
            errData.put("deviceName", mDevice.getName());
            errData.put(DataType.DataKey.deviceType, "WeightScale");
            long now = System.currentTimeMillis();
            long measureTime = dataObject.get("measure_time").getAsLong() * 1000;
            // Same 30-minute freshness rule for battery as in getParsedData.
            errData.put(DataType.DataKey.battery, measureTime == now || measureTime + 30 * 60 * 1000 < now ? -1 : mDevice.getExtras().get(DataType.DataKey.battery));
            errData.put(DataType.DataKey.deviceSN, TextUtils.isEmpty(mDevice.getSn()) ? "N/A" : mDevice.getSn());
            errData.put(DataType.DataKey.recordTime, dataObject.get("measure_time").getAsLong() * 1000);
            errData.put(WeightScaleConstants.DataKeys.userName, mCurrentUserId);
            SampleData sampleData = new SampleData();
            sampleData.deviceID = mDevice.getId();
            sampleData.deviceId = mDevice.getId();
            sampleData.deviceModel = DeviceModel.HS2S;
            sampleData.putData(DataType.DataKey.deviceType, "WeightScale");
            sampleData.deviceName = mDevice.getName();
            sampleData.addExtras(errData);
            if (delegate != null) {
                delegate.onReceiveData(mDevice, errData);
            }
        }
    }

    public DeviceMaster_HS2S(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }

    /**
     * All public command methods follow one pattern. Without a control, the callback gets onStart
     * and then the not-initialized error, and nothing is queued. Otherwise a request is built with
     * a type number and a 5000 ms timeout, wrapped with the device and callback, given the
     * dispatcher and enqueued. The dispatcher later hands it to realExecute, which reads the same
     * parameter keys back by name.
     */
    @Override
    public void setUnit(int unit, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            // The unit travels under "unit" and is unboxed as an Integer in realExecute.
            iHealthCommandRequest commandRequest = builder.setTimeout(5000).setType(10006).addParam("unit", unit).build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void getUserInfo(Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            // Takes no parameters, so the inherited helper builds the request from just the type
            // and timeout.
            iHealthCommandRequest commandRequest = getCommandRequest(10003, 5000);
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    /**
     * The user's fields are stored under the same keys createOrUpdateUserInfo uses. realExecute
     * casts weight to Float, so the stored value must box to a Float.
     */
    @Override
    public void specifyOnlineUsers(HealthUser user, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10007)
                    .addParam("id", user.userId)
                    .addParam("weight", user.weight)
                    .addParam("gender", user.sex)
                    .addParam("age", user.age)
                    .addParam("height", user.height)
                    .addParam("impedance", user.impedanceMark)
                    .addParam("bodybuilding", user.fitness)
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void getOfflineDataCount(Callback callback, String... ids) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10009)
                    .addParam("ids", ids.clone())
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void deleteOfflineData(String id, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            // Stores the id under "id", which realExecute reads for type 10011.
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10011)
                    .addParam("id", id)
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void getOfflineData(String id, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            // The id stored here also becomes mCurrentUserId when the request runs, so the history
            // records it returns are tagged with this user.
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10010)
                    .addParam("id", id)
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void restoreFactorySettings(Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest commandRequest = getCommandRequest(10008, 5000);
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void getBattery(Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            // The reply arrives as the battery_hs action. That handler also refreshes the cached
            // battery extra used for fresh measurements.
            iHealthCommandRequest commandRequest = getCommandRequest(10002, 5000);
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }

    }


    @Override
    public void createOrUpdateUserInfo(String userId, float weight, int sex, int age, int height, int impedanceMark, int fitness, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            // weight is a float parameter, so it autoboxes to Float, which matches the cast in
            // realExecute.
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10004)
                    .addParam("id", userId)
                    .addParam("weight", weight)
                    .addParam("gender", sex)
                    .addParam("age", age)
                    .addParam("height", height)
                    .addParam("impedance", impedanceMark)
                    .addParam("bodybuilding", fitness)
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    @Override
    public void deleteUserInfo(String userId, Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            iHealthCommandRequest.Builder builder = new iHealthCommandRequest.Builder();
            iHealthCommandRequest commandRequest = builder.setTimeout(5000)
                    .setType(10005)
                    .addParam("userId", userId)
                    .build();
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    /**
     * Maps each control action to a result for the dispatcher's current command. Most completion
     * maps carry deviceName and cmdValue, the type name of the command being answered. Most
     * branches call getCurrentCommand().getTypeName() without a null check, so they rely on a
     * command being in flight when the reply arrives. The live-weight and body-fat actions feed
     * the delegate instead of completing a command.
     */
    @Override
    protected void onDeviceNotify(String deviceMac, String deviceType, String controlResponseAction, String jsonString) {
        // The base class sees every notification first; only then are HS2S-specific actions
        // handled.
        super.onDeviceNotify(deviceMac, deviceType, controlResponseAction, jsonString);
        if ("action_get_device_info".equals(controlResponseAction)) {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            int battery = jsonObject.get("battery").getAsInt();
            int userCount = jsonObject.get("user_count").getAsInt();
            int unit = jsonObject.get("unit_current").getAsInt();
            // The battery is cached in the extras before getIPS runs, so later measurements can
            // report it while they are fresh.
            mDevice.putExtraInfo(DataType.DataKey.battery, battery);
            // getIPS supplies the firmware and identity fields, and the status values read above
            // are added to its map.
            Map<String, Object> result = getIPS();
            result.put("battery", battery);
            result.put("userCount", userCount);
            result.put("unit", unit);
            result.put("deviceName", mDevice.getName());
            result.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(result);
        } else if ("battery_hs".equals(controlResponseAction)) {
            int batteryVal = JsonParser.parseString(jsonString).getAsJsonObject().get("battery").getAsInt();
            mDevice.putExtraInfo(DataType.DataKey.battery, batteryVal);
            Map<String, Object> batteryInfo = new HashMap<>();
            batteryInfo.put("battery", batteryVal);
            batteryInfo.put("deviceName", mDevice.getName());
            batteryInfo.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(batteryInfo);
        } else if ("action_set_unit_success".equals(controlResponseAction)) {
            Map<String, Object> unitInfo = new HashMap<>();
            unitInfo.put("deviceName", mDevice.getName());
            unitInfo.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(unitInfo);
        } else if ("action_measure_finish_at_critical".equals(controlResponseAction)) {
            Map<String, Object> unitInfo = new HashMap<>();
            unitInfo.put("deviceName", mDevice.getName());
            if (miHealthDispatcher.getCurrentCommand() != null) {
                unitInfo.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            }
            onComplete(unitInfo);

        } else if ("action_create_or_update_user_info".equals(controlResponseAction)) {
            Map<String, Object> data = new HashMap<>();
            data.put("deviceName", mDevice.getName());
            data.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(data);
        } else if ("action_get_user_info".equals(controlResponseAction)) {
            // Each entry in user_info_array becomes a HealthUser. create_time is scaled from
            // seconds to milliseconds. An empty array completes with an empty list.
            JsonArray userListArray = JsonParser.parseString(jsonString).getAsJsonObject().getAsJsonArray("user_info_array");
            List<HealthUser> healthUserList = new ArrayList<>();
            for (int i = 0; i < userListArray.size(); i++) {
                JsonObject jsonObject = userListArray.get(i).getAsJsonObject();
                HealthUser healthUser = new HealthUser(jsonObject.get("user_id").getAsString());
                healthUser.weight = jsonObject.get("weight").getAsFloat();
                healthUser.createTS = jsonObject.get("create_time").getAsLong() * 1000;
                healthUser.sex = jsonObject.get("gender").getAsInt();
                healthUser.age = jsonObject.get("age").getAsInt();
                healthUser.height = jsonObject.get("height").getAsInt();
                healthUser.impedanceMark = jsonObject.get("impedance").getAsInt();
                healthUser.fitness = jsonObject.get("body_building").getAsInt();
                healthUserList.add(healthUser);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("userInfo", healthUserList);
            data.put("deviceName", mDevice.getName());
            data.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(data);
        } else if ("action_create_or_update_user_info".equals(controlResponseAction)) {
            onComplete(null);
        } else if ("action_error".equals(controlResponseAction)) {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            int errorValue = jsonObject.get("error_num").getAsInt();
            String desc = jsonObject.get("describe").getAsString();
            onError(errorValue, desc);
        } else if ("action_delete_user_info".equals(controlResponseAction)) {
            // A non-zero status ends the command as an error, and the method returns before the
            // success map is built.
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            int status = jsonObject.get("status").getAsInt();
            String describe = jsonObject.get("describe").getAsString();
            if (status != 0) {
                onError(status, describe);
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("deviceName", mDevice.getName());
            data.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(data);
        } else if ("action_anonymous_data_num".equals(controlResponseAction)) {
            int count = JsonParser.parseString(jsonString).getAsJsonObject().get("anonymous_data_count").getAsInt();
            Map<String, Object> result = new HashMap<>();
            result.put("count", count);
            result.put("deviceName", mDevice.getName());
            result.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(result);
        } else if ("action_anonymous_data".equals(controlResponseAction)) {
            // The payload is a bare JSON array. An empty array completes with only an empty
            // anonymousData list and no deviceName or cmdValue.
            JsonArray jsonArray = JsonParser.parseString(jsonString).getAsJsonArray();
            if (jsonArray.size() == 0) {
                Map<String, Object> result = new HashMap<>();
                result.put("anonymousData", new ArrayList<>());
                onComplete(result);
                return;
            }
            List<iHealthScaleAnonymousBean> hsScaleAnonymousEntityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                iHealthScaleAnonymousBean hsScaleAnonymousEntity = new iHealthScaleAnonymousBean();
                hsScaleAnonymousEntity.dataID = jsonArray.get(i).getAsJsonObject().get("dataID").getAsString();
                hsScaleAnonymousEntity.weight = jsonArray.get(i).getAsJsonObject().get("weight").getAsString();
                hsScaleAnonymousEntity.user_num = jsonArray.get(i).getAsJsonObject().get("user_num").getAsInt();
                hsScaleAnonymousEntity.gender = jsonArray.get(i).getAsJsonObject().get("gender").getAsInt();
                hsScaleAnonymousEntity.age = jsonArray.get(i).getAsJsonObject().get("age").getAsInt();
                hsScaleAnonymousEntity.height = jsonArray.get(i).getAsJsonObject().get("height").getAsInt();
                hsScaleAnonymousEntity.measure_time = jsonArray.get(i).getAsJsonObject().get("measure_time").getAsLong();
                hsScaleAnonymousEntity.right_time = jsonArray.get(i).getAsJsonObject().get("right_time").getAsInt();
                hsScaleAnonymousEntity.body_building = jsonArray.get(i).getAsJsonObject().get("body_building").getAsInt();
                hsScaleAnonymousEntity.instruction_type = jsonArray.get(i).getAsJsonObject().get("instruction_type").getAsInt();
                List<iHealthScaleAnonymousBean.ImpedanceBean> impedanceBeanList = new ArrayList<>();
                // Each record carries a nested impedance array of objects, and each one becomes an
                // ImpedanceBean holding its integer impedance value.
                for (int j = 0; j < jsonArray.get(i).getAsJsonObject().getAsJsonArray("impedance").size(); j++) {
                    impedanceBeanList.add(new iHealthScaleAnonymousBean.ImpedanceBean(jsonArray.get(i).getAsJsonObject().getAsJsonArray("impedance").get(j).getAsJsonObject().get("impedance").getAsInt()));
                }
                hsScaleAnonymousEntity.impedance = impedanceBeanList;
                hsScaleAnonymousEntityList.add(hsScaleAnonymousEntity);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("anonymousData", hsScaleAnonymousEntityList);
            data.put("deviceName", mDevice.getName());
            data.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(data);
        } else if ("action_delete_anonymous_data".equals(controlResponseAction)) {
            // Unlike user deletion, a non-zero status here still completes, with the status passed
            // through for the caller to check.
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            int status = jsonObject.get("status").getAsInt();
            String describe = jsonObject.get("describe").getAsString();
            Map<String, Object> result = new HashMap<>();
            result.put("status", status);
            result.put("deviceName", mDevice.getName());
            result.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(result);
        } else if ("action_restore_factory_settings".equals(controlResponseAction)) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", 0);
            result.put("deviceName", mDevice.getName());
            result.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(result);
        } else if ("action_history_data_num".equals(controlResponseAction)) {
            // Only the first element of history_data_count_array is read, so the count is for one
            // user even if several ids were requested. An empty array makes get(0) throw.
            JsonArray array = JsonParser.parseString(jsonString).getAsJsonObject().getAsJsonArray("history_data_count_array");
            int historyCount = array.get(0).getAsJsonObject().get("history_data_count").getAsInt();
            Map<String, Object> historyCountMap = new HashMap<>();
            historyCountMap.put("historyCount", historyCount);
            historyCountMap.put("deviceName", mDevice.getName());
            historyCountMap.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(historyCountMap);

        } else if ("action_history_data".equals(controlResponseAction)) {
            // The empty-history check compares the raw text to "[]", so an empty array written
            // with whitespace falls through to the parsing loop. That loop runs zero times and
            // completes the same way.
            if (jsonString.equals("[]")) {
                Map<String, Object> history = new HashMap<>();
                history.put("deviceName", mDevice.getName());
                history.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
                onComplete(history);
                return;
            }
            JsonArray array = JsonParser.parseString(jsonString).getAsJsonArray();
            // Each history record is saved and delegated individually with flash true, before the
            // single completion for the whole fetch.
            for (int i = 0; i < array.size(); i++) {
                getParsedData(array.get(i).getAsJsonObject(), true);
            }
            Map<String, Object> history = new HashMap<>();
            history.put("deviceName", mDevice.getName());
            history.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(history);

        } else if ("action_specify_users".equals(controlResponseAction)) {
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            int status = jsonObject.get("status").getAsInt();
            String describe = jsonObject.get("describe").getAsString();
            if (status != 0) {
                onError(status, describe);
                return;
            }
            Map<String, Object> result = new HashMap<>();
            result.put("status", status);
            result.put("deviceName", mDevice.getName());
            result.put("cmdValue", miHealthDispatcher.getCurrentCommand().getTypeName());
            onComplete(result);

        } else if ("action_online_real_time_weight".equals(controlResponseAction)) {
            try {
                JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                float tempValue = jsonObject.get("weight").getAsFloat();
                Map<String, Object> data = new HashMap<>();
                data.put("weight", tempValue);
                if (delegate != null) {
                    delegate.onReceiveData(mDevice, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, LogCommon.getPrefix(mDevice, this) + ", " + e.getMessage());
                if (miHealthDispatcher.getCurrentCommand() != null) {
                    miHealthDispatcher.getCurrentCommand().getPoster().onError(ResultEnum.DATA_JSON_ERROR.code, ResultEnum.DATA_JSON_ERROR + ", " + e.getMessage());
                }
            }

        } else if ("action_online_result".equals(controlResponseAction)) {
            // On success the final weight, status and dataID complete the command. If parsing
            // fails, the command still completes, but with a null map instead of an error.
            Map<String, Object> data = null;
            try {
                JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
                float tempValue = jsonObject.get("weight").getAsFloat();
                int status = jsonObject.get("status").getAsInt();
                String dataID = jsonObject.get("dataID").getAsString();
                data = new HashMap<>();
                data.put("weight", tempValue);
                data.put("status", status);
                data.put("dataID", dataID);
                onComplete(data);
            } catch (Exception e) {
                data = null;
                onComplete(data);
            }
        } else if ("action_body_fat_result".equals(controlResponseAction)) {
            // Body-fat results do not complete a command; they are saved and delegated through
            // onDataParse.
            onDataParse(jsonString);
        }
    }


    /**
     * Dispatcher-side half of each command: after the base class runs, the request type selects
     * the HS2SControl call, and its parameters are read back under the keys the public methods
     * stored. The casts require exactly those boxed types, for example an Integer unit. An
     * unmatched type makes no control call.
     */
    @Override
    public void realExecute(iHealthCommandRequest commandRequest) {
        super.realExecute(commandRequest);
        if (commandRequest.type == 10001) {
            getControl().getDeviceInfo();
        } else if (commandRequest.type == 10006) {
            getControl().setUnit((Integer) commandRequest.getParams().get("unit"));
        } else if (commandRequest.type == 10005) {
            getControl().deleteUserInfo((String) commandRequest.getParams().get("userId"));
        } else if (commandRequest.type == 10004) {
            getControl().createOrUpdateUserInfo(
                    (String) commandRequest.getParams().get("id"),
                    (Float) commandRequest.getParams().get("weight"),
                    (Integer) commandRequest.getParams().get("gender"),
                    (Integer) commandRequest.getParams().get("age"),
                    (Integer) commandRequest.getParams().get("height"),
                    (Integer) commandRequest.getParams().get("impedance"),
                    (Integer) commandRequest.getParams().get("bodybuilding")
            );
        } else if (commandRequest.type == 10002) {
            getControl().getBattery();
        } else if (commandRequest.type == 10011) {
            getControl().deleteOfflineData((String) commandRequest.getParams().get("id"));
        } else if (commandRequest.type == 10010) {
            // The user id is set before the fetch starts, so the records that return are tagged
            // with the requesting user.
            mCurrentUserId = (String) commandRequest.getParams().get("id");
            getControl().getOfflineData((String) commandRequest.getParams().get("id"));
        } else if (commandRequest.type == 10009) {
            // The value stored by getOfflineDataCount is a cloned String array, so this cast
            // holds.
            getControl().getOfflineDataCount((String[]) commandRequest.getParams().get("ids"));
        } else if (commandRequest.type == 10008) {
            getControl().restoreFactorySettings();
        } else if (commandRequest.type == 10007) {
            // The online user's id becomes the userName for the live and body-fat results that
            // follow.
            mCurrentUserId = (String) commandRequest.getParams().get("id");
            getControl().specifyOnlineUsers(
                    (String) commandRequest.getParams().get("id"),
                    (Float) commandRequest.getParams().get("weight"),
                    (Integer) commandRequest.getParams().get("gender"),
                    (Integer) commandRequest.getParams().get("age"),
                    (Integer) commandRequest.getParams().get("height"),
                    (Integer) commandRequest.getParams().get("impedance"),
                    (Integer) commandRequest.getParams().get("bodybuilding")
            );
        } else if (commandRequest.type == 10003) {
            getControl().getUserInfo();
        }
    }

    /**
     * The order matters here: the callback id is registered for this MAC, then the control is
     * looked up, and only then is device info read. Reading first would find no control and fail
     * with the not-initialized error.
     */
    @Override
    public void onConnected(String deviceMac) {
        super.onConnected(deviceMac);
        DeviceRegistry.getInstance().register(mClientCallbackId, getDeviceMac(mDevice.getId()));
        mDeviceControl = DeviceRegistry.getInstance().getControl(getDeviceMac(mDevice.getId()));
        readDeviceInfo();

    }

    /**
     * Connection-time device info read. Both completion and error call readyDevice, so the device
     * becomes ready whether or not the info read succeeds.
     */
    private void readDeviceInfo() {
        readDeviceInfo(new Callback() {

            @Override
            public void onStart() {
                Callback.super.onStart();
            }

            @Override
            public void onComplete(Map<String, Object> data) {
                readyDevice(listener);
            }

            @Override
            public void onError(int code, String message) {
                readyDevice(listener);
            }

            @Override
            public void onCancel() {
                Callback.super.onCancel();
            }

            @Override
            public void onDataPost(Map data) {
                Callback.super.onDataPost(data);
            }
        });
    }

    @Override
    public void readDeviceInfo(Callback callback) {
        if (getControl() == null) {
            callback.onStart();
            callback.onError(ResultEnum.iHealth_SDK_NOT_Initialize.code, ResultEnum.iHealth_SDK_NOT_Initialize.msg);
        } else {
            // Type 10001 makes realExecute call getDeviceInfo, and the reply is the
            // action_get_device_info branch, which completes with the identity, battery, user
            // count and unit.
            iHealthCommandRequest commandRequest = getCommandRequest(10001, 5000);
            iHealthCommand healthCommand = new iHealthCommand(mDevice, commandRequest, callback);
            healthCommand.setDispatcher(miHealthDispatcher);
            miHealthDispatcher.enqueue(healthCommand);
        }
    }

    /**
     * Maps a generic command instance onto the typed methods by cmdType. When a required user or
     * unit is missing, the callback gets the matching missing-parameter error without onStart. A
     * cmdType outside 10001–10011 does nothing, and the callback is never called.
     */
    public void sendiHealthScaleCommand(VViHealthCmdInstance cmdInstance, Callback callback) {
        if (cmdInstance.cmdType == 10001) {
            readDeviceInfo(callback);
        } else if (cmdInstance.cmdType == 10002) {
            getBattery(callback);
        } else if (cmdInstance.cmdType == 10003) {
            getUserInfo(callback);
        } else if (cmdInstance.cmdType == 10004) {
            if (cmdInstance.user == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                createOrUpdateUserInfo(cmdInstance.user.userId, cmdInstance.user.weight, cmdInstance.user.sex, cmdInstance.user.age, cmdInstance.user.height, cmdInstance.user.impedanceMark, cmdInstance.user.fitness, callback);
            }
        } else if (cmdInstance.cmdType == 10005) {
            if (cmdInstance.user == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                deleteUserInfo(cmdInstance.user.userId, callback);
            }
        } else if (cmdInstance.cmdType == 10006) {
            if (cmdInstance.scaleUnit == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_UNIT_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_UNIT_PARAMETER.msg);
            } else {
                // The scale unit enum is sent as ordinal + 1, so its first constant becomes unit 1
                // and its second becomes unit 2.
                setUnit(cmdInstance.scaleUnit.ordinal() + 1, callback);
            }
        } else if (cmdInstance.cmdType == 10007) {
            if (cmdInstance.user == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                specifyOnlineUsers(cmdInstance.user, callback);
            }
        } else if (cmdInstance.cmdType == 10008) {
            restoreFactorySettings(callback);
        } else if (cmdInstance.cmdType == 10009) {
            // Explicit ids take priority. Only when ids is null is the single user's id counted,
            // and the call fails only when both are absent.
            if (cmdInstance.user == null && cmdInstance.ids == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                if (cmdInstance.ids != null) {
                    getOfflineDataCount(callback, cmdInstance.ids);
                } else if (cmdInstance.user != null) {
                    getOfflineDataCount(callback, cmdInstance.user.userId);
                }
            }
        } else if (cmdInstance.cmdType == 10010) {
            if (cmdInstance.user == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                getOfflineData(cmdInstance.user.userId, callback);
            }
        } else if (cmdInstance.cmdType == 10011) {
            if (cmdInstance.user == null) {
                callback.onError(ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.code, ResultEnum.iHealth_SDK_MISSING_USER_PARAMETER.msg);
            } else {
                deleteOfflineData(cmdInstance.user.userId, callback);
            }
        }
    }
}
