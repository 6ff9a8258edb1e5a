/*
 * Drives a blood pressure monitor over a byte protocol. Public request and set methods build 5- or
 * 8-byte commands that start with 0xA1, arm responseWaiter with the reply codes they expect, and
 * send through sender. onDataReceived takes the value passed as length as the reply code and hands
 * each frame to a report method, which builds JSON for callback.onAction. offlineDataOpen links
 * setOffLineDataOpen to the 0x24 and 0x22 replies, lastWaveType keeps pulse-wave chunk order
 * across frames, and the inherited measureFinished drops live frames once a result or interruption
 * has arrived. History is fetched as a count (0x40) followed by chunks (0x41); the next chunk is
 * requested while the device reports records remaining.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import measure.MeasureManager;
import transport.Connection;
import transport.DeviceCallback;
import app.util.ByteUtils2;
import app.util.Crypto;
import app.util.LogHelper;

public class BloodPressureDevice2 extends BaseDevice {
    /**
     * Read when the 0x24 reply arrives to choose the argument for setBluetoothStatus, and when the
     * 0x22 reply arrives to choose its message.
     */
    private boolean offlineDataOpen = true; // 离线数据打开=true，关闭=false

    /**
     * 0xFF means no wave chunk has been seen yet; reportPulseWave replaces it with each chunk's
     * type byte.
     */
    private int lastWaveType = 0xFF;
    private DeviceProtocol responseWaiter;
    public BloodPressureDevice2(Context context, Connection api, String devVer, String mac, String m, ActionSink callback, DeviceCallback dataCallback, boolean debug, DeviceProtocol responseWaiter) {
        super(context, api, devVer, mac, m, callback, dataCallback, debug, responseWaiter);
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "", devVer, mac, m);
        this.responseWaiter = responseWaiter;
    }

    private void reportError(byte[] data) {
        // The code is byte 0 read unsigned; getErrorDescription comes from the base class.
        int error = (data[0] & 0xFF);
        JSONObject json = new JSONObject();
        try {
            json.put("error", error);
            json.put("description", getErrorDescription(error));
            callback.onAction(mac, deviceName, "error_bp", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportMeasureResult(byte[] data) {
        // Notifies MeasureManager with state 1 and no time string before parsing; history records
        // instead pass state 2 and their record time.
        MeasureManager.getInstance().updateState(1, null, deviceName, mac);
        int diastolic = (data[0] & 0xFF);
        int pulsePressure = (data[1] & 0xFF);
        // Systolic is the sum of bytes 0 and 1: for example 80 and 40 give 120, and only byte 1 is
        // reported as the difference.
        int systolic = diastolic + pulsePressure;
        int heartRate = (data[2] & 0xFF);
        boolean ihb = (data[3] & 0xFF) != 0;
        boolean hsd = (data[4] & 0xFF) != 0;

        try {
            JSONObject json = new JSONObject();
            json.put("", systolic);
            json.put("", pulsePressure);
            json.put("heartRate", heartRate);  //心跳(bpm)
            json.put("", ihb);
            json.put("", hsd);
            // The key is the decimal sum of three bytes, for example 80 + 72 + 40 gives "192". It
            // is hashed with the mac and the current seconds, so identical results at different
            // seconds get different IDs.
            String key = "" + (diastolic + heartRate + pulsePressure);
            String dataID = Crypto.hash(ByteUtils2.buildKeySuffixed(mac, key, ByteUtils2.currentTimeSeconds()));
            json.put("dataID", dataID);
            callback.onAction(mac, deviceName, "online_result_bp", json.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void reportPulseWave(byte[] data, boolean have) {
        int type = (data[0] & 0xFF);
        // The raw value is bytes 1 and 2 big-endian. It is scaled so 4096 maps to 300, with +150
        // rounding the integer division: raw 2048 gives (614400 + 150) / 4096 = 150.
        int pressure = (((data[1] & 0xFF) * 256 + (data[2] & 0xFF)) * 300 + 150) / 4096;
        // Bytes after the 3-byte header hold the samples, and half of them count as one chunk: a
        // 23-byte frame gives waveCount 10. An odd leftover byte is never read.
        int waveCount = (data.length - 3) / 2;
        String wave = "[";
        // A chunk is in order if it is type 0 after no chunk, or its type is the previous type
        // plus 1. Then only bytes 3..12 (for waveCount 10) are emitted. Otherwise all 20 samples
        // are read and the second half (bytes 13..22) is emitted before the first half.
        if ((lastWaveType == 0xff && type == 0x00) || (type == (lastWaveType + 1))) {
            for (int i = 3; i < waveCount + 3; ++i) {
                wave = wave + (data[i] & 0xFF) + ",";
            }
        } else {
            int[] waveBuff = new int[waveCount * 2];
            for (int i = 3; i < waveBuff.length + 3; ++i) {
                waveBuff[i - 3] = (data[i] & 0xFF);
            }

            for (int i = waveCount; i < waveBuff.length; ++i) {
                wave = wave + waveBuff[i] + ",";
            }

            for (int i = 0; i < waveCount; ++i) {
                wave = wave + waveBuff[i] + ",";
            }
        }

        // The result is a string with a trailing comma, such as "[12,15,]", put into the JSON as
        // text rather than as an array.
        wave = wave + "]";

        try {
            JSONObject json = new JSONObject();
            json.put("pressure", pressure); //压力，单位mmhg
            json.put("wave", wave); //波形
            json.put("heartbeat", have); //是否是心跳
            callback.onAction(mac, deviceName, "online_pulsewave_bp", json.toString());
        } catch (Exception e) {
            LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
        // Updated even when building the JSON failed, so the next chunk is always compared with
        // this one's type.
        lastWaveType = type;
    }

    private void reportPressure(byte[] data) {
        // Uses the same conversion as the pulse-wave pressure, here from bytes 0 and 1.
        int currentPa = (((data[0] & 0xFF) * 256 + (data[1] & 0xFF)) * 300 + 150) / 4096;
        JSONObject json = new JSONObject();
        try {
            json.put("pressure", currentPa);//压力，单位mmhg
            callback.onAction(mac, deviceName, "online_pressure_bp", json.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void reportBattery(byte[] data) {
        int batterySize = (data[0] & 0xFF);
        // Values outside 1..100 are reported as 100, for example 0 or 150.
        if (batterySize <= 0 || batterySize > 100) {
            batterySize = 100;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("battery", batterySize);
            int batteryStatus	= (data[1] & 0xFF);
            json.put("batteryStatus", batteryStatus);
            callback.onAction(mac, deviceName, "battery_bp", json.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void reportFunctionInfo(byte[] data) {
        LogHelper.verbose("", "returnData:" + ByteUtils2.bytesToHex(data));
        // Layout: byte 0 is the state, byte 1 holds mode and feature bits, byte 2 the group count,
        // byte 4 the setting bits, byte 5 the limb bits, and bytes 7..8 the capacity. Bytes 3 and
        // 6 are not read, and the frame needs at least 9 bytes.
        int function_operating_state =  (data[0] & 0xFF);
        boolean function_normal_mode = (data[1] & 0x01) != 0;
        boolean function_maintenance_mode = (data[1] & 0x02) != 0;
        boolean function_have_angle_sensor = (data[1] & 0x04) != 0; //2，角度传感器
        boolean function_have_power_off = (data[1] & 0x08) != 0; //3，支持关机
        boolean function_have_offline = (data[1] & 0x10) != 0; //支持离线
        boolean function_user_can_delete_memory = (data[1] & 0x20) != 0; //用户删除记录
        boolean function_flag_bit6 = (data[1] & 0x40) != 0;
        boolean function_have_body_movement = (data[1] & 0x80) != 0; //支持身体倾斜检测

        int function_memory_group = (data[2] & 0xFF); //组数

        boolean function_have_reconnect_setting = (data[4] & 0x01) != 0; //是否有连接设置
        boolean function_reconnect_open = (data[4] & 0x02) != 0; //是否连开
        boolean function_have_measure_offline = (data[4] & 0x04) != 0; //是否支持测量保存
        boolean function_measure_offline_open = (data[4] & 0x08) != 0; //测量保存开启关闭
        boolean function_have_show_unit_setting = (data[4] & 0x10) != 0; //是否显示单位设置
        boolean function_show_unit = (data[4] & 0x20) != 0; //是否显示单位
        boolean function_bluetooth_open_mode = (data[4] & 0x40) != 0; //蓝牙开关模式

        boolean function_if_abi_machine = (data[5] & 0x01) != 0;//是否支持ABI计算
        boolean function_lower_or_upper_machine = (data[5] & 0x02) != 0;//是上肢机器还是下肢机器
        boolean function_limbs_Simultaneous_MeasureFlg = (data[5] & 0x04) != 0; //是否支持四肢同时测量
        boolean function_right_or_left_limb_machine = (data[5] & 0x08) != 0; //左右机器

        // Capacity is bytes 7 and 8 combined, for example 0x01, 0x2C gives 300.
        int function_max_memory_capacity = data[7] * 256 + (data[8] & 0xFF); //内存容量
        JSONObject json = new JSONObject();
        try {
            json.put("function_operating_state", function_operating_state);
            json.put("",function_normal_mode);
            json.put("",function_maintenance_mode);
            json.put("haveAngleSensor", function_have_angle_sensor); //支持角度传感器
            json.put("function_have_power_off", function_have_power_off); //支持关机
            json.put("haveOffline", function_have_offline); //支持离线模式功能
            json.put("function_user_can_delete_memory", function_user_can_delete_memory);  //用户支持删除记忆
            json.put("", function_flag_bit6);
            json.put("function_have_body_movement", function_have_body_movement);  //支持身体倾斜检测
            json.put("function_memory_group", function_memory_group);
            json.put("function_have_reconnect_setting", function_have_reconnect_setting); //支持开关设置
            json.put("function_reconnect_open", function_reconnect_open);  //开关状态打开
            json.put("function_have_measure_offline", function_have_measure_offline);  //支持测量离线
            json.put("function_measure_offline_open", function_measure_offline_open);
            json.put("function_have_show_unit_setting",function_have_show_unit_setting);//系统支持bp 显示的单位是否可以切换
            json.put("function_show_unit", function_show_unit);
            json.put("function_bluetooth_open_mode",function_bluetooth_open_mode);
            json.put("function_if_abi_machine",function_if_abi_machine);//是否支持abi计算
            json.put("function_lower_or_upper_machine",function_lower_or_upper_machine);
            json.put("function_limbs_Simultaneous_MeasureFlg",function_limbs_Simultaneous_MeasureFlg);//是否支持四肢同时测量
            json.put("function_right_or_left_limb_machine",function_right_or_left_limb_machine);

            json.put("function_max_memory_capacity", function_max_memory_capacity);  //内存容量
            callback.onAction(mac, deviceName, "function_info_bp", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleOfflineNum(byte[] data) {
        // The count is bytes 1 and 2, for example 0x00, 0x05 gives 5; byte 0 is not read.
        int offlineNum = (data[1] * 256) + (data[2] & 0xFF);
        JSONObject json = new JSONObject();
        // With the inherited fetchOfflineData set, a zero count emits an empty history plus the
        // "over" action, and a nonzero count starts fetching. Without it, only the count is
        // reported.
        if (offlineNum == 0 && fetchOfflineData) {
            callback.onAction(mac, deviceName, "historicaldata_bp", json.toString());
            callback.onAction(mac, deviceName, "get_historical_over_bp", null);
        } else if (offlineNum != 0 && fetchOfflineData) {
            requestOfflineData();
        } else {
            if (!fetchOfflineData) {
                try {
                    json.put("offlinenum", offlineNum);
                    callback.onAction(mac, deviceName, "offlinenum", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleHistoryData(byte[] data) {
        // Byte 1 is the number of records still on the device. Any nonzero value requests the next
        // chunk after this one is reported, which continues the fetch that handleOfflineNum
        // started.
        byte[] returnData = ByteUtils2.subBytes(2, data.length - 1, data);
        int remain = (data[1] & 0XFF);
        reportHistoricalData(returnData);
        if (remain != 0) {
            requestTransferData();
        }
    }

    private void reportHistoricalData(byte[] data) {
        JSONArray jArray = new JSONArray();
        // Records are 10 bytes each, and trailing bytes that do not fill a record are ignored: 25
        // bytes give 2 records.
        int num = data.length / 10;
        for (int i = 0; i < num; i++) {
            int tpType = data[i * 10 + 0];
            int pulseType = data[i * 10 + 1];
            // 4 字节大端时间戳
            long time = 0;
            // Bytes 2..5 form seconds big-endian, for example 00 00 01 00 gives 256.
            time += (long)(data[i * 10 + 2] & 0xFF) * 256 * 256 * 256;
            time += (long)(data[i * 10 + 3] & 0xFF) * 256 * 256;
            time += (long)(data[i * 10 + 4] & 0xFF) * 256;
            time += (long)(data[i * 10 + 5] & 0xFF);
            int diastolic = (data[i * 10 + 6] & 0xFF);
            int pulsePressure = (data[i * 10 + 7] & 0xFF);
            int systolic = diastolic + pulsePressure;

            int heartRate = (data[i * 10 + 8] & 0xFF);
            int status = (data[i * 10 + 9] & 0xFF);
            // Bit 7 is the irregular-heartbeat flag. Bits 5 and 6 are kept in place, giving 0,
            // 0x20, 0x40 or 0x60, and bit 4 is body movement.
            boolean ihb = ((status & 0x80) != 0);
            int hsd = (status & 0x60);
            boolean bodyMovement = (status & 0x10) != 0;
            MeasureManager.getInstance().updateState(2, ByteUtils2.formatSeconds(time), deviceName, mac);

            JSONObject json = new JSONObject();
            try {
                json.put("time", ByteUtils2.formatSeconds(time)); //测量发生时间(字符串)
                json.put("", systolic);
                json.put("", pulsePressure);
                json.put("heartRate", heartRate);  //心跳(bpm)
                json.put("heartbeat", heartRate);  //心跳(bpm)
                json.put("flag_have_ihb", ihb);   //是否有心跳不整（true:有:false:没有）
                json.put("flag_hsd_status", hsd); //心率标示
                json.put("body_movement", bodyMovement); //是否有身体倾斜

                String key = "" + (diastolic + heartRate + pulsePressure);
                // The ID uses the record's own time, unlike a live result, so re-reading the same
                // record from the same mac yields the same ID.
                String dataID = Crypto.hash(ByteUtils2.buildKeySuffixed(mac, key, time));
                json.put("dataID", dataID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jArray.put(json);
        }
        // Always emitted, even with zero records, as {"data":[]}.
        JSONObject json = new JSONObject();
        try {
            json.put("data", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onAction(mac, deviceName, "historicaldata_bp", json.toString());
    }

    public void requestFunctionInfo() {
        LogHelper.LogLevel testLog = LogHelper.LogLevel.INFO;
        LogHelper.printMethodInfo("", testLog, "getFunctionInfo");
        byte[] data = new byte[8];
        Long futureTime = System.currentTimeMillis() / 1000;
        LogHelper.printMethodInfo("", testLog, "getFunctionInfo", futureTime);

        byte[] timeByte = new byte[4];
        // Packs the low 32 bits of the seconds big-endian, shifting by 24, 16, 8 and then 0.
        for (int i = 0; i < 4; ++i) {
            timeByte[i] = (byte) ((futureTime >> (32 - (i + 1) * 8)) & 0xFF);
        }
        data[0] = (byte)0xA1;
        data[1] = (byte)0x21;
        data[2] = timeByte[0];
        data[3] = timeByte[1];
        data[4] = timeByte[2];
        data[5] = timeByte[3];

        // The raw offset in minutes, which excludes daylight saving: UTC+8 gives 480, sent as
        // 0x01, 0xE0.
        short timeZone = (short) (TimeZone.getDefault().getRawOffset() / 1000 / 60);
        if (timeZone < 0) {
            // Negative offsets become sign-and-magnitude: -300 gives ~(-300) = 299, then 299 |
            // 0x8000 = 0x812B, and +1 gives 0x812C, sent as 0x81, 0x2C.
            timeZone = (short) ((~timeZone | 0x8000) + 1);
        }
        byte[] localTimeByte = new byte[2];
        for (int j = 0; j < localTimeByte.length; j++) {
            localTimeByte[j] = (byte) ((timeZone >> (16 - (j + 1) * 8)) & 0xFF);
        }
        data[6] = localTimeByte[0];
        data[7] = localTimeByte[1];
        // Armed before sending, so a fast 0x21 reply or 0x38 error is already expected.
        responseWaiter.waitForResponse(0x21, 4000, 0x21, 0x38);
        sender.send(mac, data);
    }

    public void requestTransferData() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "requestTransferData");
        // Builds the same frame as requestOfflineData, but sends before arming the waiter.
        byte[] data = new byte[]{(byte) 0xA1, 0x41, 0, 0, 0};
        sender.send(mac, data);
        responseWaiter.waitForResponse(0x41, 4000, 0x41, 0x38);
    }

    public void setBluetoothStatus(int status) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "setBluetoothStatus");
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x22;
        // Any status other than 0 or 1 leaves byte 2 at 0, the same as 0.
        if (status == 0) {
            data[2] = 0;
        } else if (status == 1) {
            data[2] = 1;
        }
        data[3] = 0;
        data[4] = 0;
        responseWaiter.waitForResponse(0x22, 4000, 0x22, 0x24, 0x38);
        sender.send(mac, data);
    }

    public void setOffLineDataOpen(boolean isOpen) {
        // Stored before sending so that the 0x24 reply follows with a matching setBluetoothStatus.
        // The device is sent 0x55 for open and 0 for closed.
        offlineDataOpen = isOpen;
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "setOffLineDataOpen");
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x24;
        if (isOpen) {
            data[2] = 0x55;
        } else {
            data[2] = 0;
        }
        data[3] = 0;
        data[4] = 0;
        // Also accepts 0x22, the reply to the setBluetoothStatus call that the 0x24 handler makes
        // next.
        responseWaiter.waitForResponse(0x24, 4000, 0x22, 0x24, 0x38);
        sender.send(mac, data);
    }

    public void setUnitDisplay(int status) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "setUnitDisplay");
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x26;
        // Status 1 sends 0x55; every other value sends 0.
        if (status == 0) {
            data[2] = 0;
        } else if (status == 1) {
            data[2] = 0x55;
        }
        data[3] = 0;
        data[4] = 0;
        responseWaiter.waitForResponse(0x26, 4000, 0x26, 0x38);
        sender.send(mac, data);
    }

    @Override
    public void onDataReceived(int length, int id, byte[] data) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.DEBUG, "haveNewData", String.format("", length), id, ByteUtils2.bytesToHex(data));
        responseWaiter.recordCommand(length);
        switch (length) {
            case 0x30:
                // Live frames 0x30, 0x32, 0x3C, 0x3D and 0x3E are dropped once a 0x36 result or
                // 0x3B interruption has set measureFinished. The return also skips the base class.
                if (measureFinished) {
                    return;
                }
                // Each live frame re-arms the waiter with its own code and the codes that may
                // follow it, keeping the timeout running through the measurement.
                responseWaiter.waitForResponse(0x30, 4000, 0x30, 0x32, 0x3B, 0x38, 0x37);
                callback.onAction(mac, deviceName, "zoreing_bp", null);
                break;

            case 0x32:
                if (measureFinished) {
                    return;
                }
                responseWaiter.waitForResponse(0x32, 4000, 0x32, 0x3E, 0x3B, 0x38, 0x37);
                callback.onAction(mac, deviceName, "zoreover_bp", "Zero over");
                // Only 0x32, 0x36, 0x38, 0x3B and 0x44 are acknowledged back to the device.
                acknowledge((byte) 0x32);
                break;

            case 0x36:
                // Set before reporting, so live frames arriving afterwards are dropped.
                measureFinished = true;
                reportMeasureResult(data);
                acknowledge((byte) 0x36);
                break;

            case 0x37:
                callback.onAction(mac, deviceName, "interrupted_bp", "Stop Measure");
                break;

            case 0x38:
                reportError(data);
                acknowledge((byte) 0x38);
                break;

            case 0x3C:
                if (measureFinished) {
                    return;
                }
                responseWaiter.waitForResponse(0x3C, 4000, 0x3C, 0x3D, 0x3E, 0x36, 0x3B, 0x38, 0x37, 0xFF);
                reportPulseWave(data, false);
                break;

            case 0x3D:
                if (measureFinished) {
                    return;
                }
                responseWaiter.waitForResponse(0x3D, 4000, 0x3D, 0x3C, 0x3E, 0x36, 0x3B, 0x38, 0x37, 0xFF);
                reportPulseWave(data, true);
                break;

            case 0x3E:
                if (measureFinished) {
                    return;
                }
                responseWaiter.waitForResponse(0x3E, 4000, 0x3E, 0x3C, 0x3D, 0x3B, 0x38, 0x37, 0xFF);
                reportPressure(data);
                break;

            case 0x3B:
                measureFinished = true;
                acknowledge((byte) 0x3B);
                callback.onAction(mac, deviceName, "interrupted_bp", "Interrupt Measure");
                break;

            case 0x40:
                handleOfflineNum(data);
                break;

            case 0x41:
                handleHistoryData(data);
                break;

            case 0x44:
                callback.onAction(mac, deviceName, "action_delete_all_memory_success", "Delete history OK");
                acknowledge((byte) 0x44);
                break;

            case 0x24:
                // 0x24 answers setOffLineDataOpen and chains to setBluetoothStatus with 1 when
                // open, else 0. That command's 0x22 reply produces the action_set_mode message
                // below.
                if (offlineDataOpen) {
                    setBluetoothStatus(1);
                } else {
                    setBluetoothStatus(0);
                }
                break;

            case 0x22:
                if (offlineDataOpen) {
                    callback.onAction(mac, deviceName, "action_set_mode", "set mode to c successful");
                } else {
                    callback.onAction(mac, deviceName, "action_set_mode", "set mode to b successful");
                }
                break;

            case 0x26:
                callback.onAction(mac, deviceName, "action_show_unit_display", "");
                break;

            case 0x21:
                reportFunctionInfo(data);
                break;

            case 0x23:
                callback.onAction(mac, deviceName, "action_power_off", "Power off");
                break;

            case 0x45:
                callback.onAction(mac, deviceName, "action_delete_all_memory_success", "delete ok");
                break;

            case 0x20:
                reportBattery(data);
                break;

            default:
                // Only unmatched codes reach the base class.
                super.onDataReceived(length, id, data);
                break;
        }
    }

    @Override
    public void onResult(String key, byte[] data) {
    }

    @Override
    public void requestOfflineData() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "getOfflineData");
        byte[] data = new byte[]{(byte) 0xA1, 0x41, 0, 0, 0};
        // Armed before sending; the reply arrives as 0x41 and goes to handleHistoryData.
        responseWaiter.waitForResponse(0x41, 4000, 0x41, 0x38);
        sender.send(mac, data);
    }

    public void deleteMemoryData() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "deleteMemoryData");
        byte[] data = new byte[]{(byte) 0xA1, 0x43, 0, 0, 0};
        sender.send(mac, data);
        // Waits for 0x45 or 0x38; a 0x45 reply emits the delete-success action.
        responseWaiter.waitForResponse(0x43, 4000, 0x00045, 0x38);
    }

}
