/*
 * Drives a body-composition scale over BLE. Public request methods build byte commands that start
 * with the header byte -87 and a command code, arm a reply timeout through the base handler, and
 * pass the bytes to a BlePacketTransport. onDataReceived gets decoded replies by code, cancels the
 * matching timeout and routes each reply to a parser, which turns big-endian fields into JSON text
 * reported through the ActionSink; some replies are also answered with a short ACK. Paged history
 * and anonymous downloads share dataOffset, historyData and pendingFileName between request and
 * reply, re-requesting until the device's last byte says no more remain. hardwareVersion must be
 * loaded from DeviceRegistry by a download or measure call before body-fat records are parsed,
 * because the water-rate correction reads it.
 */
package app.bloodpressure;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import connection.Connection;
import connection.DataListener2;
import connection.DeviceCallback;
import app.discovery.BodyResultStore;
import app.discovery.DeviceRegistry;
import measure.MeasureManager;
import packet.PacketSender;
import transport.BlePacketTransport;
import app.util.ByteUtils2;
import app.util.LogHelper;
import app.util.LogHelper.LogLevel;

/**
 * The constructor registers this instance as the transport's DataListener2, so decoded frames come
 * back into onDataReceived on the same object. The fields below hold the connection context that
 * the report, send and ACK calls use.
 */
public class Hs2sInstructionSet extends BaseDeviceHandler implements DataListener2 {
    private Context context;
    private String macAddress;
    private Connection connection;
    private String accessoryName;
    private String deviceType;
    /**
     * Receives every parsed result as an action name plus a JSON string, or null for replies that
     * carry no payload.
     */
    private ActionSink resultCallback;
    /**
     * Used only when certification succeeds (reply 253), to raise a device event for this
     * accessory.
     */
    private DeviceCallback eventListener;
    /**
     * The single outgoing path: commands, ACKs and the certification response are all sent through
     * this transport.
     */
    private PacketSender dataSender;

    /**
     * Stores the collaborators, builds the packet transport and then hands the same values to the
     * base handler's setup. setup runs last so that the transport already exists when it is passed
     * on.
     */
    public Hs2sInstructionSet(String mac, Connection conn, Context ctx, String name, String type, DeviceCallback eventCb, ActionSink resultCb) {
        macAddress = mac;
        connection = conn;
        context = ctx;
        accessoryName = name;
        deviceType = type;
        resultCallback = resultCb;
        eventListener = eventCb;
        // The transport gets this object as its listener and -87 as the header byte, the same
        // value the commands below write at index 0.
        dataSender = new BlePacketTransport(ctx, conn, name, (byte) -87, this);
        // Gives the base handler the sink, the names, the connection and the sender. startTimeout,
        // cancelTimeout, buildCertPacket and handleUnknown are called on that base later in this
        // class.
        setup(resultCb, name, type, conn, dataSender, ctx);
    }

    // 发送ACK数据
    private void sendAck(int tType) {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "ack");
        // The ACK frame is four bytes: the header, the reply code being acknowledged, and two
        // bytes the new array leaves at 0. onDataReceived sends one for codes 36, 65, 66, 69, 71,
        // 72, 80 and 194.
        byte[] data = new byte[4];
        data[0] = -87;
        data[1] = (byte) tType;
        dataSender.send(accessoryName, data);
    }

    /**
     * 发送异常
     */
    private void reportError(int errorNum, String errorLevel, String errorType) {
        // Analytics failures are caught and printed so that an error report does not interrupt the
        // reply handling that called it. errorNum is sent as its decimal string, so 1011 becomes
        // "1011".
        try {
            Analytics.getInstance().report(accessoryName, deviceType, errorNum + "", errorLevel, errorType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDeviceInfo(byte[] bytes) {
        // The reply is a fixed block of 89 bytes: protocol string at 0-15, model name 16-31,
        // firmware 32-34, hardware 35-37, manufacturer 38-53, model number 54-69, serial 70-85,
        // then user count, unit and battery at 86, 87 and 88. A shorter reply is dropped without
        // any report or broadcast.
        if (bytes.length < 16 + 16 + 6 + 16 + 16 + 16 + 3) return;
        String protocolString = "";//协议版本号
        String accessoryname = "";//设备型号
        String firmwareversion = "";//固件版本号
        String hardwareversion = "";//硬件版本号
        String manufacturer = "";//厂商
        String modenumber = "";//型号
        String serialnumber = "";//设备序列号
        int userCount = 0;
        int unitCurrent = 0;
        int batteryLevel = 0;
        // Each text field ends at a zero byte inside its 16-byte slot, so readNameLength gives the
        // byte count to copy. The two three-byte version fields need no length scan.
        int zeroCount = readNameLength(bytes, 0);
        byte[] protocolStringByte = new byte[zeroCount];
        zeroCount = readNameLength(bytes, 16);
        byte[] accessorynameByte = new byte[zeroCount];
        byte[] firmwareversionByte = new byte[3];
        byte[] hardwareversionByte = new byte[3];
        zeroCount = readNameLength(bytes, 16 + 16 + 6);
        byte[] manufacturerByte = new byte[zeroCount];
        zeroCount = readNameLength(bytes, 16 + 16 + 6 + 16);
        byte[] modenumberByte = new byte[zeroCount];
        zeroCount = readNameLength(bytes, 16 + 16 + 6 + 16 + 16);
        byte[] serialnumberByte = new byte[zeroCount];
        try {
            System.arraycopy(bytes, 0, protocolStringByte, 0, protocolStringByte.length);//协议版本号
            System.arraycopy(bytes, 16, accessorynameByte, 0, accessorynameByte.length);//设备型号
            System.arraycopy(bytes, 16 + 16, firmwareversionByte, 0, firmwareversionByte.length);//固件版本号
            System.arraycopy(bytes, 16 + 16 + 3, hardwareversionByte, 0, hardwareversionByte.length);//硬件版本号
            System.arraycopy(bytes, 16 + 16 + 6, manufacturerByte, 0, manufacturerByte.length);//厂商
            System.arraycopy(bytes, 16 + 16 + 6 + 16, modenumberByte, 0, modenumberByte.length);//型号
            System.arraycopy(bytes, 16 + 16 + 6 + 16 + 16, serialnumberByte, 0, serialnumberByte.length);//序列号
            protocolString = new String(protocolStringByte, "UTF-8");//协议版本号
            accessoryname = new String(accessorynameByte, "UTF-8");//设备型号
            // %c turns each byte into one character, so version bytes holding the characters '1',
            // '0' and '2' give "1.0.2". The bytes are treated as characters, not as numbers.
            firmwareversion = String.format("%c.%c.%c", firmwareversionByte[0], firmwareversionByte[1], firmwareversionByte[2]);//固件版本号
            hardwareversion = String.format("%c.%c.%c", hardwareversionByte[0], hardwareversionByte[1], hardwareversionByte[2]);//硬件版本号
            manufacturer = new String(manufacturerByte, "UTF-8");//厂商
            modenumber = new String(modenumberByte, "UTF-8");//型号
            serialnumber = new String(serialnumberByte, "UTF-8");//设备序列号
            // The identity strings go out as a broadcast intent. setPackage limits delivery to
            // receivers inside this application's own package.
            Intent intent = new Intent("msg.idps.");
            intent.putExtra("protocolstring", protocolString);//协议版本号
            intent.putExtra("accessoryname", accessoryname);//设备型号
            intent.putExtra("firmwareversion", firmwareversion);//固件版本号
            intent.putExtra("hardwareversion", hardwareversion);//硬件版本号
            intent.putExtra("manufacture", manufacturer);//厂商
            intent.putExtra("modenumber", modenumber);//型号
            intent.putExtra("serialnumber", serialnumber);//设备序列号
            intent.putExtra("type", deviceType);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            // The three status bytes after the 86 bytes of text and versions are masked to 0-255.
            // They are reported separately from the strings, as the action_get_device_info JSON.
            userCount = bytes[16 + 16 + 6 + 16 + 16 + 16] & 0xff;//用户数量
            unitCurrent = bytes[16 + 16 + 6 + 16 + 16 + 16 + 1] & 0xff;//单位
            batteryLevel = bytes[16 + 16 + 6 + 16 + 16 + 16 + 2] & 0xff;//电池电量
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_count", userCount);
                jsonObject.put("unit_current", unitCurrent);
                jsonObject.put("battery", batteryLevel);
                // The device-info report carries only the counts and battery. The identity strings
                // reach listeners through the broadcast above.
                resultCallback.report(accessoryName, deviceType, "action_get_device_info", jsonObject.toString());
                LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "message", jsonObject.toString());
            } catch (JSONException e) {
                LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.WARN, "Exception", e.getMessage());
            }
        } catch (Exception e) {
            // Any failure while copying or decoding ends the method with a warning log. If it
            // happens before the broadcast, neither the broadcast nor the callback is sent.
            LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * 解析6组阻抗的历史数据记录
     * dataID：数据ID
     * instruction_type：指令类型
     * weight：测量体重
     * impedance：阻抗值数组
     * user_num：用户编号
     * gender：性别
     * age：年龄（年）
     * height：身高（厘米）
     * measure_time：测量时间
     * right_time
     * body_building
     * <p>
     * instruction_type为1时另含体脂参数
     *
     * @param data  数据
     * @param index 起始位置
     * @throws JSONException
     */
    private void parseShortBodyRecords(byte[] data, int index) throws JSONException {
        // Walks records packed one after another, starting at index. The last byte of data is the
        // more-pages flag read by the caller, so the loop stops before it. Each record's first
        // byte picks its size: 25 bytes, or 56 when instruction_type is 1. For example, a page
        // with header bytes 0-2, then one plain record and one fat record, moves index 3 → 28 → 84
        // and ends at length 85.
        while (index < data.length - 1) {
            JSONObject corrData = new JSONObject();
            //instruction_type：指令类型
            int instruction_type = data[index] & 0xff;

            //impedance：阻抗值数组
            JSONArray impedanceArr = new JSONArray();

            //weight：测量体重
            float weight = (((data[index + 1] & 0xff) * 256 + (data[index + 2] & 0xff)) / 100f);
            // Six two-byte big-endian impedances sit at offsets 3-14, so 0x01 0xF4 gives 500.
            // Offsets 1-2 before them hold the weight in hundredths: 0x1C 0x20 = 7200 becomes
            // 72.0.
            for (int i = 0; i < 6; i++) {
                int impedance = (data[index + 3 + 2 * i] & 0xff) * 256 + (data[index + 4 + 2 * i] & 0xff);
                JSONObject imObject = new JSONObject();
                imObject.put("impedance", impedance);
                impedanceArr.put(imObject);
            }
            //user_num：人员编号（用户编号）
            int user_num = data[index + 15] & 0xff;
            //gender：性别
            int gender = data[index + 16] & 0xff;
            //age:年龄（年）
            int age = data[index + 17] & 0xff;
            //height：身高（厘米）
            int height = data[index + 18] & 0xff;
            //measure_time：测量时间
            long temp = data[index + 19] & 0xff;
            long t1 = data[index + 20] & 0xff;
            long t2 = data[index + 21] & 0xff;
            long t3 = data[index + 22] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            // Offsets 19-22 form one big-endian 32-bit count. For example, 0x00 0x01 0x00 0x02
            // gives 65536 + 2 = 65538. This value goes into the dataID and into formatSeconds for
            // the upload.
            long measure_time = (temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3);
            //right_time
            int right_time = data[index + 23] & 0xff;
            //body_building
            int body_building = data[index + 24] & 0xff;

            corrData.put("dataID", ByteUtils2.computeSignatureFloat(accessoryName, weight + "", measure_time));
            // Weight is stored as its float text, such as "72.0", while measure_time stays a JSON
            // number.
            corrData.put("weight", weight + "");
            corrData.put("impedance", impedanceArr);
            corrData.put("user_num", user_num);
            corrData.put("gender", gender);
            corrData.put("age", age);
            corrData.put("height", height);

            corrData.put("measure_time", measure_time);
            corrData.put("right_time", right_time);
            corrData.put("body_building", body_building);
            corrData.put("instruction_type", instruction_type);

            //记录上传
            MeasureManager.getInstance().upload(2, ByteUtils2.formatSeconds(measure_time), deviceType, accessoryName);
            // Only records whose first byte is 1 carry the body-fat block at offsets 25-53. Each
            // of its fields is a raw value divided by 10 when stored; bone salt is a single byte,
            // the rest are two bytes. Offsets 36-37 are skipped and 54-55 are not read, but they
            // still count toward the 56-byte step.
            if (instruction_type == 1) {
                //body_fit_percentage：适体百分数 (实际值除以10)
                int body_fit_percentage = (data[index + 25] & 0xff) * 256 + (data[index + 26] & 0xff);
                //muscle_mas：肌肉量 (实际值除以10)
                int muscle_mas = (data[index + 27] & 0xff) * 256 + (data[index + 28] & 0xff);
                //bone_salt_content：骨盐量 (实际值除以10)
                int bone_salt_content = data[index + 29] & 0xff;
                //body_water_rate：身体水分率(实际值除以10)
                int body_water_rate = (data[index + 30] & 0xff) * 256 + (data[index + 31] & 0xff);
                //protein_rate：蛋白率(实际值除以10)
                int protein_rate = (data[index + 32] & 0xff) * 256 + (data[index + 33] & 0xff);
                //skeletal_muscle_mass：骨骼肌含量 (实际值除以10)
                int skeletal_muscle_mass = (data[index + 34] & 0xff) * 256 + (data[index + 35] & 0xff);
                //36、37 字节未使用

                //visceral_fat_grade：内脏脂肪等级 (实际值除以10)
                int visceral_fat_grade = (data[index + 38] & 0xff) * 256 + (data[index + 39] & 0xff);
                //physical_age：身体年龄 (实际值除以10)
                int physical_age = (data[index + 40] & 0xff) * 256 + (data[index + 41] & 0xff);
                //bmi:
                float bmi = (((data[index + 42] & 0xff) * 256 + (data[index + 43] & 0xff)) / 10f);

                // 硬件版本 5.0.0 时按 BMI 修正身体水分率
                if (isHardwareVersion500(hardwareVersion)) {
                    // On 5.0.0 hardware the raw water rate, still in tenths, is shifted by BMI
                    // band before the division. BMI up to 18.4 adds 280, above 18.4 up to 24.9
                    // adds 200, 25 to 29.9 adds 50, and the remaining values subtract 50. For
                    // example, BMI 22.0 with raw 550 stores "75.0". In this layout BMI comes from
                    // the record's own bytes 42-43, in tenths.
                    if (bmi <= 18.5 - 0.1) {
                        body_water_rate += 280;
                    } else if (bmi > 18.5 - 0.1 && bmi <= 25 - 0.1) {
                        body_water_rate += 200;
                    } else if (bmi >= 25 && bmi <= 30 - 0.1) {
                        body_water_rate += 50;
                    } else {
                        body_water_rate -= 50;

                    }
                }

                //standard_weight:标准体重(实际值除以10)
                int standard_weight = (data[index + 44] & 0xff) * 256 + (data[index + 45] & 0xff);
                //weight_control：体重控制(实际值除以10)
                int weight_control = (data[index + 46] & 0xff) * 256 + (data[index + 47] & 0xff);
                //muscle_control：肌肉控制(实际值除以10)
                int muscle_control = (data[index + 48] & 0xff) * 256 + (data[index + 49] & 0xff);
                //fat_control：脂肪控制(实际值除以10)
                int fat_control = (data[index + 50] & 0xff) * 256 + (data[index + 51] & 0xff);
                //fat_weight：脂肪重量(实际值除以10)
                int fat_weight = (data[index + 52] & 0xff) * 256 + (data[index + 53] & 0xff);
                // Every derived body value is stored as text after dividing by 10, so raw 215
                // becomes "21.5".
                corrData.put("body_fit_percentage", body_fit_percentage / 10f + "");
                corrData.put("muscle_mas", muscle_mas / 10f + "");
                corrData.put("bone_salt_content", bone_salt_content / 10f + "");
                corrData.put("body_water_rate", body_water_rate / 10f + "");
                corrData.put("protein_rate", protein_rate / 10f + "");
                corrData.put("skeletal_muscle_mass", skeletal_muscle_mass / 10f + "");
                corrData.put("visceral_fat_grade", visceral_fat_grade / 10f + "");
                corrData.put("physical_age", physical_age / 10f + "");
                corrData.put("standard_weight", standard_weight / 10f + "");
                corrData.put("weight_control", weight_control / 10f + "");
                corrData.put("muscle_control", muscle_control / 10f + "");
                corrData.put("fat_control", fat_control / 10f + "");
                corrData.put("fat_weight", fat_weight / 10f + "");
                // The record is appended to the shared historyData array, which the caller reports
                // once the last page arrives. The index then moves on by fatRecordSize.
                historyData.put(corrData);
                index += fatRecordSize;
            } else {
                historyData.put(corrData);
                // Byte 24 is the last field a plain record uses, so it takes exactly
                // shortRecordSize bytes.
                index += shortRecordSize;
            }
        }
    }

    /**
     * 处理历史数据
     *
     * @param data
     * @param lenOfFile
     */
    private void handleHistoryData(byte[] data, boolean lenOfFile) {
        try {
            // Handles one page of the keyed history download. Byte 2 is the number of records in
            // this page and the records start at 3. lenOfFile picks the four-impedance layout
            // (reply 177) or the six-impedance layout (reply 49).
            int numOfDataReceived = data[2] & 0xff;//记录本次接收到一共有几条数据
            if (lenOfFile) {
                this.parseBodyRecords(data, 3);
            } else {
                this.parseShortBodyRecords(data, 3);
            }
            // dataOffset counts the records received so far and is sent back as the start position
            // of the next request. For example, pages of 5 and 3 records make the third request
            // ask from 8.
            dataOffset += numOfDataReceived;
            // The last byte is the continuation flag. 1 asks for the next page with the same user
            // ID. 0 reports the collected array and resets the paging state. Any other value
            // resets the state and reports action_error with no payload.
            int more = data[data.length - 1] & 0xff;
            if (more == 1) {
                // pendingFileName was stored by the previous request, so continuing needs no input
                // from the caller. Because dataOffset is non-zero here, that request keeps
                // historyData instead of starting a new array.
                requestOfflineDataWithKey(pendingFileName);
            } else if (more == 0) {
                // Clearing the offset makes the next request start a fresh historyData array.
                pendingFileName = "";
                dataOffset = 0;
                resultCallback.report(accessoryName, deviceType, "action_history_data", this.historyData.toString());//返回全部的历史数据
            } else {
                pendingFileName = "";
                dataOffset = 0;
                resultCallback.report(accessoryName, deviceType, "action_error", null);
            }
        } catch (JSONException e) {
            // A JSON failure leaves dataOffset and pendingFileName as they were and sends no
            // report, so the download stops without a final callback.
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the version has a digit.digit.digit pattern whose dot-separated parts,
     * read as hundreds, tens and units, total 500. "5.0.0" gives 500 and true; "5.0.1" gives 501
     * and false. A string without the pattern returns false.
     */
    private boolean isHardwareVersion500(String hv) {
        final String rule = "\\d\\.\\d\\.\\d";
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(hv);

        // find accepts the pattern anywhere in the string, but the split below works on the whole
        // string and uses its first three parts.
        if (m.find()) {
            String hv_arr[] = hv.split("\\.");
            float hv_num = Integer.parseInt(hv_arr[0]) * 100 + Integer.parseInt(hv_arr[1]) * 10 + Integer.parseInt(hv_arr[2]);
            if (hv_num == 500) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理电量data
     *
     * @param data
     */
    private void reportBattery(byte[] data) {
        int madokaBattery = data[0] & 0xff;
        // A battery value of 0 or above 100 is reported as 100, so a raw 150 becomes 100. Values
        // 1-100 pass through unchanged.
        if (madokaBattery <= 0 || madokaBattery > 100) madokaBattery = 100;
        JSONObject message = new JSONObject();
        try {
            message.put("battery", madokaBattery);
            resultCallback.report(accessoryName, deviceType, "battery_hs", message.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * 解析属性（8组阻抗的历史数据记录）
     */
    private void parseBodyRecords(byte[] data, int index) throws JSONException {
        // The same walk as parseShortBodyRecords, but for the layout with four impedances. Plain
        // records are 22 bytes and records with instruction_type 1 are 35 bytes; these steps are
        // written as literals here rather than taken from the size fields.
        while (index < data.length - 1) {
            JSONObject corrData = new JSONObject();
            //instruction_type：指令类型
            int instruction_type = data[index] & 0xff;

            //impedance：阻抗值数组
            JSONArray impedanceArr = new JSONArray();

            //weight：测量体重
            float weight = (((data[index + 1] & 0xff) * 256 + (data[index + 2] & 0xff)) / 100f);
            // Four impedances occupy offsets 3-10. That moves user number, gender, age and height
            // to 11-14 and the timestamp to 15-18.
            for (int i = 0; i < 4; i++) {
                int impedance = (data[index + 3 + 2 * i] & 0xff) * 256 + (data[index + 4 + 2 * i] & 0xff);
                JSONObject imObject = new JSONObject();
                imObject.put("impedance", impedance);
                impedanceArr.put(imObject);
            }
            //user_num：人员编号（用户编号）
            int user_num = data[index + 11] & 0xff;
            //gender：性别
            int gender = data[index + 12] & 0xff;
            //age:年龄（年）
            int age = data[index + 13] & 0xff;
            //height：身高（厘米）
            int height = data[index + 14] & 0xff;
            //measure_time：测量时间
            long temp = data[index + 15] & 0xff;
            long t1 = data[index + 16] & 0xff;
            long t2 = data[index + 17] & 0xff;
            long t3 = data[index + 18] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            // Same big-endian assembly as the six-impedance parser, from offsets 15-18.
            long measure_time = (temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3);
            //right_time
            int right_time = data[index + 19] & 0xff;
            //body_building
            int body_building = data[index + 20] & 0xff;

            corrData.put("dataID", ByteUtils2.computeSignatureFloat(accessoryName, weight + "", measure_time));
            corrData.put("weight", weight + "");
            corrData.put("impedance", impedanceArr);
            corrData.put("user_num", user_num);
            corrData.put("gender", gender);
            corrData.put("age", age);
            corrData.put("height", height);

            corrData.put("measure_time", measure_time);
            corrData.put("right_time", right_time);
            corrData.put("body_building", body_building);
            corrData.put("instruction_type", instruction_type);

            //记录上传
            MeasureManager.getInstance().upload(2, ByteUtils2.formatSeconds(measure_time), deviceType, accessoryName);
            if (instruction_type == 1) {
                //body_fit_percentage：适体百分数 (实际值除以10)
                int body_fit_percentage = (data[index + 22] & 0xff) * 256 + (data[index + 23] & 0xff);
                //muscle_mas：肌肉量 (实际值除以10)
                int muscle_mas = (data[index + 24] & 0xff) * 256 + (data[index + 25] & 0xff);
                //bone_salt_content：骨盐量 (实际值除以10)
                int bone_salt_content = data[index + 26] & 0xff;
                //body_water_rate：身体水分率(实际值除以10)
                int body_water_rate = (data[index + 27] & 0xff) * 256 + (data[index + 28] & 0xff);
                //protein_rate：蛋白率(实际值除以10)
                int protein_rate = (data[index + 29] & 0xff) * 256 + (data[index + 30] & 0xff);
                //visceral_fat_grade：内脏脂肪等级
                int visceral_fat_grade = (data[index + 31] & 0xff) * 256 * 256 * 256 + (data[index + 32] & 0xff) * 256 * 256 + (data[index + 33] & 0xff) * 256 + (data[index + 34] & 0xff);

                // In this layout, physical age and visceral fat grade are not read from the
                // record. Gender, age, height, weight and the four-byte value at 31-34 go into the
                // BodyResultStore singleton, and its first and second results are read straight
                // back. The store is shared, so this code relies on the getters still holding the
                // results of this measure call.
                BodyResultStore.getInstance().measure(gender, age, height, weight, visceral_fat_grade);
                String partial_visceral_fat_grade = BodyResultStore.getInstance().getSecondResult();
                String physical_age = BodyResultStore.getInstance().getFirstResult();

                // BMI is computed here from weight in kg and height in cm. For example, 70.0 kg at
                // 175 cm gives 70 / 3.0625 ≈ 22.9, which falls in the +200 band below.
                float bmi = weight / ((height / 100f) * (height / 100f));

                // 硬件版本 5.0.0 时按 BMI 修正身体水分率
                if (isHardwareVersion500(hardwareVersion)) {
                    if (bmi <= 18.5 - 0.1) {
                        body_water_rate += 280;
                    } else if (bmi > 18.5 - 0.1 && bmi < 25) {
                        body_water_rate += 200;
                    } else if (bmi >= 25 && bmi <= 30 - 0.1) {
                        body_water_rate += 50;
                    } else {
                        body_water_rate -= 50;

                    }
                }
                corrData.put("body_fit_percentage", body_fit_percentage / 10f + "");
                corrData.put("muscle_mas", muscle_mas / 10f + "");
                corrData.put("bone_salt_content", bone_salt_content / 10f + "");
                corrData.put("body_water_rate", body_water_rate / 10f + "");
                corrData.put("protein_rate", protein_rate / 10f + "");
                // These two fields hold the strings returned by the store, not tenths taken from
                // the record.
                corrData.put("visceral_fat_grade", partial_visceral_fat_grade);
                corrData.put("physical_age", physical_age);

                historyData.put(corrData);
                // The fat block ends at offset 34, so the fat record takes 35 bytes. Offset 21,
                // between the base fields and the block, is not read.
                index += 35;
            } else {
                historyData.put(corrData);
                // A plain record ends after body_building at offset 20; the step of 22 also passes
                // over offset 21.
                index += 22;
            }
        }
    }

    private void handleAnonymousData(byte[] data, boolean lenOfFile) {
        // Works like handleHistoryData for anonymous records, with the same page header, record
        // layouts and continuation flag. Continuation calls requestAnonymousData instead, and no
        // user ID is kept.
        try {
            int numOfDataReceived = data[2] & 0xff;//记录本次接收到一共有几条数据
            if (lenOfFile) {
                this.parseBodyRecords(data, 3);
            } else {
                this.parseShortBodyRecords(data, 3);
            }
            // This adds to the same offset counter that the keyed history download uses.
            dataOffset += numOfDataReceived;
            int more = data[data.length - 1] & 0xff;
            if (more == 1) {
                requestAnonymousData();
            } else if (more == 0) {
                // Resetting the offset makes the next anonymous request begin a new historyData
                // array. The keyed download fills the same array, so running the two downloads at
                // the same time would mix their records.
                dataOffset = 0;
                resultCallback.report(accessoryName, deviceType, "action_anonymous_data", this.historyData.toString());//返回全部的匿名数据
            } else {
                dataOffset = 0;
                resultCallback.report(accessoryName, deviceType, "action_error", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts non-zero bytes from startIndex and stops at the first zero, the end of the array, or
     * 16 bytes. "HS2S" followed by a zero gives 4; a slot with no zero gives 16.
     */
    private int readNameLength(byte[] idps, int startIndex) {
        int numOfBytes = 0;
        for (int i = startIndex; i < idps.length; i++) {
            if (idps[i] == 0) break;
            numOfBytes++;
            if (numOfBytes > 15) break;
        }
        return numOfBytes;
    }

    private void parseUserInfo(byte[] data) {
        // Parses the user list reply (code 32). Byte 0 is the user count and each user is a
        // 27-byte block. Any length other than 1 + 27 × count is reported as zero users; for
        // example, 2 users need exactly 55 bytes.
        int numOfUser = data[0] & 0xff;//用户数目
        JSONObject userInfoObject = new JSONObject();
        JSONArray userInfo = new JSONArray();
        if (data.length != 1 + 27 * numOfUser) {
            try {
                userInfoObject.put("user_info_count", 0);
                // JSONObject.put with a null value removes the key, so the empty report carries
                // only user_info_count 0.
                userInfoObject.put("user_info_array", null);
                resultCallback.report(accessoryName, deviceType, "action_get_user_info", userInfoObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        for (int i = 0; i < numOfUser; i++) {
            //userid
            byte[] siBytes = new byte[16];
            // Block i starts at 1 + 27i. It holds the user ID (16 bytes), the creation time at
            // 17-20, the weight in hundredths at 21-22, then gender, age, height, impedance and
            // body_building at 23-27, each plus 27i. The ID is decoded from all 16 bytes, so any
            // zero padding stays in the string.
            for (int index = 0; index < 16; index++) {
                siBytes[index] = data[27 * i + index + 1];
            }
            String user_id = "";
            try {
                user_id = new String(siBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //creat_time
            long temp = data[16 + 1 + 27 * i] & 0xff;
            long t1 = data[16 + 2 + 27 * i] & 0xff;
            long t2 = data[16 + 3 + 27 * i] & 0xff;
            long t3 = data[16 + 4 + 27 * i] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            // Same big-endian 32-bit assembly as measure_time in the record parsers, taken from
            // the four bytes after the ID.
            long creat_time = (temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3);
            //weight
            float weight = (((data[21 + 27 * i] & 0xff) * 256 + (data[22 + 27 * i] & 0xff)) / 100f);
            //gender
            int gender = data[23 + 27 * i] & 0xff;
            //age
            int age = data[24 + 27 * i];
            //height
            int height = data[25 + 27 * i] & 0xff;
            //impedance
            int impedance = data[26 + 27 * i] & 0xff;
            //body_building
            int body_building = data[27 + 27 * i] & 0xff;
            JSONObject user = new JSONObject();
            try {
                user.put("user_id", user_id);
                user.put("create_time", creat_time);
                user.put("weight", weight + "");
                user.put("gender", gender);
                user.put("age", age);
                user.put("height", height);
                user.put("impedance", impedance);
                user.put("body_building", body_building);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userInfo.put(user);
        }
        // 发送用户信息
        try {
            // user_info_count repeats byte 0. It equals the array length here because the
            // exact-size check passed.
            userInfoObject.put("user_info_count", numOfUser);
            userInfoObject.put("user_info_array", userInfo);
            resultCallback.report(accessoryName, deviceType, "action_get_user_info", userInfoObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseUserInfoWithForm(byte[] data) {
        // Variant for reply code 160, with a 28-byte block per user that adds body_form at 28 +
        // 28i. A null or empty reply is dropped without a report.
        if (data == null || data.length < 1) {
            return;
        }
        int numOfUser = data[0] & 0xff;//用户数目
        JSONArray userInfo = new JSONArray();
        // Here the length only has to reach 1 + 28 × count, such as 57 bytes for 2 users; any
        // bytes past that are ignored.
        if (data.length < 1 + 28 * numOfUser) {
            JSONObject emptyInfoObject = new JSONObject();
            try {
                emptyInfoObject.put("user_info_count", 0);
                emptyInfoObject.put("user_info_array", null);
                resultCallback.report(accessoryName, deviceType, "action_get_user_info", emptyInfoObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        for (int i = 0; i < numOfUser; i++) {
            //userid
            byte[] siBytes = new byte[16];
            for (int index = 0; index < 16; index++) {
                // Block offsets match parseUserInfo with a stride of 28 instead of 27.
                siBytes[index] = data[28 * i + index + 1];
            }
            String user_id = "";
            try {
                user_id = new String(siBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //creat_time
            long temp = data[16 + 1 + 28 * i] & 0xff;
            long t1 = data[16 + 2 + 28 * i] & 0xff;
            long t2 = data[16 + 3 + 28 * i] & 0xff;
            long t3 = data[16 + 4 + 28 * i] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            long creat_time = (temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3);
            //weight
            float weight = (((data[21 + 28 * i] & 0xff) * 256 + (data[22 + 28 * i] & 0xff)) / 100f);
            //gender
            int gender = data[23 + 28 * i] & 0xff;
            //age
            int age = data[24 + 28 * i];
            //height
            int height = data[25 + 28 * i] & 0xff;
            //impedance
            int impedance = data[26 + 28 * i] & 0xff;
            //body_building
            int body_building = data[27 + 28 * i] & 0xff;
            //body_form
            int body_form = data[28 + 28 * i] & 0xff;
            JSONObject user = new JSONObject();
            try {
                user.put("user_id", user_id);
                user.put("create_time", creat_time);
                user.put("weight", weight + "");
                user.put("gender", gender);
                user.put("age", age);
                user.put("height", height);
                user.put("impedance", impedance);
                user.put("body_building", body_building);
                user.put("body_form", body_form);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userInfo.put(user);
        }
        // 发送用户信息
        JSONObject userInfoObject = new JSONObject();
        try {
            userInfoObject.put("user_info_count", numOfUser);
            userInfoObject.put("user_info_array", userInfo);
            resultCallback.report(accessoryName, deviceType, "action_get_user_info", userInfoObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void parseCreateUserResult(byte[] data) {
        JSONObject resultObject = new JSONObject();
        byte tmp = data[0];
        // Byte 0 is reported as the status, with a describe text for 0, 1 and 2. Any other status
        // is reported without describe.
        int status = tmp & 0xff;
        try {
            resultObject.put("status", status);
            switch (status) {
                case 0:
                    resultObject.put("describe", "Successful");
                    break;
                case 1:
                    resultObject.put("describe", "Fail");
                    break;
                case 2:
                    resultObject.put("describe", "Fail,more than 8 users");
                    break;
            }
            resultCallback.report(accessoryName, deviceType, "action_create_or_update_user_info", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseDeleteUserResult(byte[] data) {
        JSONObject resultObject = new JSONObject();
        byte tmp = data[0];
        // Same shape as the create result: status 0, 1 and 2 get texts, and other values are
        // reported bare.
        int status = tmp & 0xff;
        try {
            resultObject.put("status", status);
            String describe = "Successful";
            switch (status) {
                case 0:
                    describe = "Successful";
                    resultObject.put("describe", describe);
                    break;
                case 1:
                    describe = "Fail";
                    resultObject.put("describe", describe);
                    break;
                case 2:
                    describe = "Fail,User does not exist";
                    resultObject.put("describe", describe);
                    break;
            }
            resultCallback.report(accessoryName, deviceType, "action_delete_user_info", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseSpecifyUsersResult(byte[] data) {
        JSONObject resultObject = new JSONObject();
        byte tmp = data[0];
        // Only statuses 0 and 1 get a describe text. The report goes out as action_specify_users
        // for the measure commands that use code 35.
        int status = tmp & 0xff;
        try {
            resultObject.put("status", status);
            String describe = "Successful";
            switch (status) {
                case 0:
                    describe = "Successful";
                    resultObject.put("describe", describe);
                    break;
                case 1:
                    describe = "Fail";
                    resultObject.put("describe", describe);
                    break;
            }
            resultCallback.report(accessoryName, deviceType, "action_specify_users", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseHistoryDataCount(byte[] data) {
        JSONObject resultObject = new JSONObject();
        // Byte 0 is a user count and the rest is read as two-byte big-endian counts, one JSON
        // entry each.
        int userCount = data[0] & 0xff;
        // (length - 1) / 2 rounds down, so a 6-byte reply gives two counts and its last byte is
        // ignored. A 1-byte reply gives an empty array.
        int datalist = (data.length - 1) / 2;
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < datalist; i++) {
                int count = (data[1 + 2 * i] & 0xff) * 256 + (data[2 + 2 * i] & 0xff);
                JSONObject object = new JSONObject();
                object.put("history_data_count", count);
                jsonArray.put(object);
            }
            resultObject.put("history_data_user_count", userCount);
            resultObject.put("history_data_count_array", jsonArray);
            resultCallback.report(accessoryName, deviceType, "action_history_data_num", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseAnonymousDataCount(byte[] data) {
        JSONObject resultObject = new JSONObject();
        // Bytes 0-1 form one big-endian count, so 0x01 0x02 gives 258. The report sits outside the
        // try, so it is sent even if the put fails, with the object left empty.
        int dataCount = (data[0] & 0xff) * 256 + (data[1] & 0xff);
        try {
            resultObject.put("anonymous_data_count", dataCount);//匿名数据条数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultCallback.report(accessoryName, deviceType, "action_anonymous_data_num", resultObject.toString());

    }

    private void parseBodyFatResult(byte[] data) {
        try {
            JSONObject resultObject = new JSONObject();
            // Parses a live measurement result (reply 66) in the six-impedance layout. Byte 0 is
            // the measurement status, so each field sits one byte later than in
            // parseShortBodyRecords: instruction type at 1, weight at 2-3, impedances at 4-15,
            // person fields at 16-19 and timestamp at 20-23.
            int status = data[0] & 0xff;//测量状态
            resultObject.put("status", status);
            switch (status) {
                case 0:
                    resultObject.put("describe", "Measure Successful");
                    break;
                case 1:
                    resultObject.put("describe", "Measure Fail");
                    break;
                case 2:
                    resultObject.put("describe", "Can't measure body fat");
                    break;
            }
            JSONObject corrData = new JSONObject();
            //instruction_type：指令类型
            int instruction_type = data[1] & 0xff;

            //impedance：阻抗值数组
            JSONArray impedanceArr = new JSONArray();

            //weight：测量体重
            float weight = (((data[2] & 0xff) * 256 + (data[3] & 0xff)) / 100f);

            for (int i = 0; i < 6; i++) {
                int impedance = (data[4 + 2 * i] & 0xff) * 256 + (data[5 + 2 * i] & 0xff);
                JSONObject imObject = new JSONObject();
                imObject.put("impedance", impedance);
                impedanceArr.put(imObject);
            }
            //user_num：人员编号（用户编号）
            int user_num = data[16] & 0xff;
            //gender：性别
            int gender = data[17] & 0xff;
            //age:年龄（年）
            int age = data[18] & 0xff;
            //height：身高（厘米）
            int height = data[19] & 0xff;
            //measure_time：测量时间
            long temp = data[20] & 0xff;
            long t1 = data[21] & 0xff;
            long t2 = data[22] & 0xff;
            long t3 = data[23] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            long measure_time = temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3;
            //right_time
            int right_time = data[24] & 0xff;
            //body_building
            int body_building = data[25] & 0xff;

            corrData.put("dataID", ByteUtils2.computeSignatureFloat(accessoryName, weight + "", measure_time));
            // Unlike in the history parsers, weight is stored here as a JSON number rather than as
            // text.
            corrData.put("weight", weight);
            corrData.put("impedance", impedanceArr);
            corrData.put("user_num", user_num);
            corrData.put("gender", gender);
            corrData.put("age", age);
            corrData.put("height", height);

            corrData.put("measure_time", measure_time);
            corrData.put("right_time", right_time);
            corrData.put("body_building", body_building);
            corrData.put("instruction_type", instruction_type);

            // The fat block at 26-54, with bytes 37-38 skipped, is read only for instruction type
            // 1. The status object is reported in either case, with whatever corrData holds.
            if (instruction_type == 1) {
                //body_fit_percentage：适体百分数 (实际值除以10)
                int body_fit_percentage = (data[26] & 0xff) * 256 + (data[27] & 0xff);
                //muscle_mas：肌肉量 (实际值除以10)
                int muscle_mas = (data[28] & 0xff) * 256 + (data[29] & 0xff);
                //bone_salt_content：骨盐量 (实际值除以10)
                int bone_salt_content = data[30] & 0xff;
                //body_water_rate：身体水分率(实际值除以10)
                int body_water_rate = (data[31] & 0xff) * 256 + (data[32] & 0xff);
                //protein_rate：蛋白率(实际值除以10)
                int protein_rate = (data[33] & 0xff) * 256 + (data[34] & 0xff);
                //skeletal_muscle_mass：骨骼肌含量 (实际值除以10)
                int skeletal_muscle_mass = (data[35] & 0xff) * 256 + (data[36] & 0xff);

                //visceral_fat_grade：内脏脂肪等级 (实际值除以10)
                int visceral_fat_grade = (data[39] & 0xff) * 256 + (data[40] & 0xff);
                //physical_age：身体年龄 (实际值除以10)
                int physical_age = (data[41] & 0xff) * 256 + (data[42] & 0xff);
                //bmi:
                float bmi = (((data[43] & 0xff) * 256 + (data[44] & 0xff)) / 10f);

                // 硬件版本 5.0.0 时按 BMI 修正身体水分率
                if (isHardwareVersion500(hardwareVersion)) {
                    // The BMI band correction depends on hardwareVersion, which sendUserMeasure
                    // and sendUserMeasureExtended load from DeviceRegistry.
                    if (bmi <= 18.5 - 0.1) {
                        body_water_rate += 280;
                    } else if (bmi > 18.5 - 0.1 && bmi <= 25 - 0.1) {
                        body_water_rate += 200;
                    } else if (bmi >= 25 && bmi <= 30 - 0.1) {
                        body_water_rate += 50;
                    } else {
                        body_water_rate -= 50;

                    }
                }

                //standard_weight:标准体重(实际值除以10)
                int standard_weight = (data[45] & 0xff) * 256 + (data[46] & 0xff);
                //weight_control：体重控制(实际值除以10)
                int weight_control = (data[47] & 0xff) * 256 + (data[48] & 0xff);
                //muscle_control：肌肉控制(实际值除以10)
                int muscle_control = (data[49] & 0xff) * 256 + (data[50] & 0xff);
                //fat_control：脂肪控制(实际值除以10)
                int fat_control = (data[51] & 0xff) * 256 + (data[52] & 0xff);
                //fat_weight：脂肪重量(实际值除以10)
                int fat_weight = (data[53] & 0xff) * 256 + (data[54] & 0xff);
                corrData.put("body_fit_percentage", body_fit_percentage / 10f + "");
                corrData.put("muscle_mas", muscle_mas / 10f + "");
                corrData.put("bone_salt_content", bone_salt_content / 10f + "");
                corrData.put("body_water_rate", body_water_rate / 10f + "");
                corrData.put("protein_rate", protein_rate / 10f + "");
                corrData.put("skeletal_muscle_mass", skeletal_muscle_mass / 10f + "");
                corrData.put("visceral_fat_grade", visceral_fat_grade / 10f + "");
                corrData.put("physical_age", physical_age / 10f + "");
                corrData.put("standard_weight", standard_weight / 10f + "");
                corrData.put("weight_control", weight_control / 10f + "");
                corrData.put("muscle_control", muscle_control / 10f + "");
                corrData.put("fat_control", fat_control / 10f + "");
                corrData.put("fat_weight", fat_weight / 10f + "");
            }

            // The parsed record is nested under data_body_fat_result, beside status and describe.
            resultObject.put("data_body_fat_result", corrData);
            resultCallback.report(accessoryName, deviceType, "action_body_fat_result", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseStopHeartrateResult(byte[] data) {
        try {
            // Status and heart rate are single unsigned bytes at 0 and 1. A shorter reply throws
            // inside the try and is only printed, with no report.
            int status = data[0] & 0xff;
            int heartrate = data[1] & 0xff;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("heartrate", heartrate);
            resultCallback.report(accessoryName, deviceType, "action_stop_heartrate_result", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseHeartrateStatus(byte[] data) {
        try {
            // Only byte 0 is read. onDataReceived acknowledges this reply (code 71) after the
            // report.
            int status = data[0] & 0xff;
            JSONObject object = new JSONObject();
            object.put("status", status);
            resultCallback.report(accessoryName, deviceType, "action_heartrate_measure_status", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseHeartrateRealtime(byte[] data) {
        //哪个包
        int id = data[0] & 0xff;
        JSONObject jsonObject = new JSONObject();
        try {
            //根据长度判断是长包还是短包
            int loop = data.length == 25 ? 8 : 16;
            JSONArray array = new JSONArray();
            for (int i = 0; i < loop; i++) {
                int temp = data[1 + 3 * i] & 0xff;
                int t1 = data[2 + 3 * i] & 0xff;
                int t2 = data[3 + 3 * i] & 0xff;
                // Each point is a 3-byte big-endian value, so 0x00 0x01 0x00 gives 256.
                int hearft_point = temp * 256 * 256 + t1 * 256 + t2;
                array.put(hearft_point);
            }
            jsonObject.put("package_id", id);
            jsonObject.put("heartrate_points", array);
            resultCallback.report(accessoryName, deviceType, "action_heartrate_realtime_measure", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseBodyFatResultShort(byte[] data) {
        try {
            JSONObject resultObject = new JSONObject();
            // Live result in the four-impedance layout (reply 194): impedances at 4-11, person
            // fields at 12-15 and timestamp at 16-19. For instruction type 1, a block at 23-35
            // follows, and its four-byte value at 32-35 feeds the BodyResultStore as in
            // parseBodyRecords. Byte 22 is not read.
            int status = data[0] & 0xff;//测量状态
            resultObject.put("status", status);
            switch (status) {
                case 0:
                    resultObject.put("describe", "Measure Successful");
                    break;
                case 1:
                    resultObject.put("describe", "Measure Fail");
                    break;
                case 2:
                    resultObject.put("describe", "Can't measure body fat");
                    break;
            }
            JSONObject corrData = new JSONObject();
            //instruction_type：指令类型
            int instruction_type = data[1] & 0xff;

            //impedance：阻抗值数组
            JSONArray impedanceArr = new JSONArray();

            //weight：测量体重
            float weight = (((data[2] & 0xff) * 256 + (data[3] & 0xff)) / 100f);

            for (int i = 0; i < 4; i++) {
                int impedance = (data[4 + 2 * i] & 0xff) * 256 + (data[5 + 2 * i] & 0xff);
                JSONObject imObject = new JSONObject();
                imObject.put("impedance", impedance);
                impedanceArr.put(imObject);
            }
            //user_num：人员编号（用户编号）
            int user_num = data[12] & 0xff;
            //gender：性别
            int gender = data[13] & 0xff;
            //age:年龄（年）
            int age = data[14] & 0xff;
            //height：身高（厘米）
            int height = data[15] & 0xff;
            //measure_time：测量时间
            long temp = data[16] & 0xff;
            long t1 = data[17] & 0xff;
            long t2 = data[18] & 0xff;
            long t3 = data[19] & 0xff;
            temp = temp < 0 ? ((~temp | 0xffffffff80000000L) + 1) : temp;
            t1 = t1 < 0 ? ((~t1 | 0xffffffff80000000L) + 1) : t1;
            t2 = t2 < 0 ? ((~t2 | 0xffffffff80000000L) + 1) : t2;
            t3 = t3 < 0 ? ((~t3 | 0xffffffff80000000L) + 1) : t3;
            long measure_time = temp * 256 * 256 * 256 + t1 * 256 * 256 + t2 * 256 + t3;
            //right_time
            int right_time = data[20] & 0xff;
            //body_building
            int body_building = data[21] & 0xff;

            corrData.put("dataID", ByteUtils2.computeSignatureFloat(accessoryName, weight + "", measure_time));
            corrData.put("weight", weight);
            corrData.put("impedance", impedanceArr);
            corrData.put("user_num", user_num);
            corrData.put("gender", gender);
            corrData.put("age", age);
            corrData.put("height", height);
            corrData.put("measure_time", measure_time);
            corrData.put("right_time", right_time);
            corrData.put("body_building", body_building);
            corrData.put("instruction_type", instruction_type);

            if (instruction_type == 1) {
                //body_fit_percentage：适体百分数 (实际值除以10)
                int body_fit_percentage = (data[23] & 0xff) * 256 + (data[24] & 0xff);
                //muscle_mas：肌肉量 (实际值除以10)
                int muscle_mas = (data[25] & 0xff) * 256 + (data[26] & 0xff);
                //bone_salt_content：骨盐量 (实际值除以10)
                int bone_salt_content = data[27] & 0xff;
                //body_water_rate：身体水分率(实际值除以10)
                int body_water_rate = (data[28] & 0xff) * 256 + (data[29] & 0xff);
                //protein_rate：蛋白率(实际值除以10)
                int protein_rate = (data[30] & 0xff) * 256 + (data[31] & 0xff);
                //visceral_fat_grade：内脏脂肪等级
                int visceral_fat_grade = (data[32] & 0xff) * 256 * 256 * 256 + (data[33] & 0xff) * 256 * 256 + (data[34] & 0xff) * 256 + (data[35] & 0xff);

                BodyResultStore.getInstance().measure(gender, age, height, weight, visceral_fat_grade);
                String partial_visceral_fat_grade = BodyResultStore.getInstance().getSecondResult();
                String physical_age = BodyResultStore.getInstance().getFirstResult();

                // BMI comes from weight and height, as in parseBodyRecords, not from device bytes.
                float bmi = weight / ((height / 100f) * (height / 100f));

                // 硬件版本 5.0.0 时按 BMI 修正身体水分率
                if (isHardwareVersion500(hardwareVersion)) {
                    if (bmi <= 18.5 - 0.1) {
                        body_water_rate += 280;
                    } else if (bmi > 18.5 - 0.1 && bmi < 25) {
                        body_water_rate += 200;
                    } else if (bmi >= 25 && bmi <= 30 - 0.1) {
                        body_water_rate += 50;
                    } else {
                        body_water_rate -= 50;

                    }
                }

                corrData.put("body_fit_percentage", body_fit_percentage / 10f + "");
                corrData.put("muscle_mas", muscle_mas / 10f + "");
                corrData.put("bone_salt_content", bone_salt_content / 10f + "");
                corrData.put("body_water_rate", body_water_rate / 10f + "");
                corrData.put("protein_rate", protein_rate / 10f + "");
                corrData.put("visceral_fat_grade", partial_visceral_fat_grade);
                corrData.put("physical_age", physical_age);
            }

            // The status and describe are reported even when the fat block is absent.
            resultObject.put("data_body_fat_result", corrData);
            resultCallback.report(accessoryName, deviceType, "action_body_fat_result", resultObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Number of records received so far in the current paged download. Zero means the next request
     * starts a new historyData array; the value is sent big-endian as the start position.
     */
    private int dataOffset = 0x0000;
    /**
     * Step for a plain record in the six-impedance history layout.
     */
    private int shortRecordSize = 25;
    /**
     * Step for a record that carries body-fat parameters in the same layout.
     */
    private int fatRecordSize = 56;//有参量之后的数据长度
    /**
     * Collects paged history or anonymous records. It stays null until a request with dataOffset 0
     * creates it, so a record-page reply must follow such a request.
     */
    private JSONArray historyData = null;
    /**
     * User ID of the keyed download in progress, reused to request further pages. It is cleared
     * when the last page or an error flag arrives.
     */
    private String pendingFileName = "";
    /**
     * Copied from the device JSON in DeviceRegistry by the download and measure requests, and read
     * by isHardwareVersion500 for the water-rate correction.
     */
    private String hardwareVersion;

    /**
     * 获取设备信息
     */
    public void requestDeviceInfo() {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getDeviceInfo");

        byte[] bytesOfDate = new byte[4];
        // The shift and mask below take the low 32 bits of the seconds value.
        Long temp = System.currentTimeMillis() / 1000;
        // A shift of (3 - i) × 8 writes the most significant byte first. For example, 1,000,000
        // seconds becomes 0x00 0x0F 0x42 0x40.
        for (int i = 0; i < 4; i++) {
            bytesOfDate[i] = (byte) (temp >> (4 - i - 1) * 8 & 0xff);
        }
        // Six bytes: header, code 16, then the four time bytes. Reply 16 is parsed by
        // parseDeviceInfo.
        byte[] bytes = new byte[2 + bytesOfDate.length];
        bytes[0] = -87;
        bytes[1] = 16;
        bytes[2] = bytesOfDate[0];
        bytes[3] = bytesOfDate[1];
        bytes[4] = bytesOfDate[2];
        bytes[5] = bytesOfDate[3];

        // The timer is armed before the send, so a reply finds a timeout already waiting to be
        // cancelled.
        startTimeout(16, 4000, 16);
        dataSender.send(accessoryName, bytes);
    }

    /**
     * 发送用户列表命令
     *
     * @param users
     */
    public void createUsers(String... users) {
        // Packs the header, code 48 and the user count, then one 16-byte slot per ID starting at 3
        // + 16i. Two IDs give a 35-byte command. The new array starts as zeros, so shorter IDs are
        // followed by zero bytes.
        byte[] dateData = new byte[16 * users.length + 3];
        dateData[0] = -87;
        dateData[1] = 48;
        dateData[2] = (byte) users.length;
        for (int i = 0; i < users.length; i++) {
            // getBytes uses the platform default charset, so the slot holds that encoding of the
            // ID.
            byte[] siBytes = users[i].getBytes();
            for (int j = 0; j < siBytes.length; j++) {
                dateData[16 * i + 3 + j] = siBytes[j];
            }
        }
        // Reply 48 is handled by parseHistoryDataCount in onDataReceived.
        startTimeout(48, 4000, 48);
        dataSender.send(accessoryName, dateData);
    }

    /**
     * 删除用户信息命令
     *
     * @param user
     */
    public void deleteUser(String user) {
        // Code 34 followed by the user ID in a 16-byte slot at 2-17. Reply 34 is parsed by
        // parseDeleteUserResult.
        byte[] dateData = new byte[18];
        dateData[0] = -87;
        dateData[1] = 34;
        byte[] siBytes = user.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            dateData[i + 2] = siBytes[i];
        }
        startTimeout(34, 4000, 34);
        dataSender.send(accessoryName, dateData);
    }


    /**
     * 获取用户信息
     */
    public void requestUserInfo() {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getUserInfo");
        // Code 32 alone. The list may come back as reply 32 (27-byte users) or 160 (28-byte
        // users), and onDataReceived cancels the code-32 timer for either one.
        byte[] dateData = new byte[2];
        dateData[0] = -87;
        dateData[1] = 32;
        startTimeout(32, 4000, 32);
        dataSender.send(accessoryName, dateData);
    }

    /**
     * 删除历史数据
     *
     * @param user
     */
    public void deleteHistoryData(String user) {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getOfflineData");
        // Same 18-byte shape as deleteUser, with code 50. Reply 50 is handled inline in
        // onDataReceived with its own status texts.
        byte[] dateData = new byte[18];
        dateData[0] = -87;
        dateData[1] = 50;
        byte[] siBytes = user.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            dateData[i + 2] = siBytes[i];
        }
        startTimeout(50, 4000, 50);
        dataSender.send(accessoryName, dateData);
    }


    /**
     * 获取离线数据
     *
     * @param userID
     */
    public void requestOfflineDataWithKey(String userID) {
        // hardwareVersion is refreshed first so the record parsers can apply the version check. A
        // JSON failure leaves the previous value in place.
        String deviceJson = DeviceRegistry.getInstance().getDeviceJson(accessoryName);
        try {
            JSONObject object = new JSONObject(deviceJson);
            this.hardwareVersion = object.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the first page (offset 0) starts a new array. Continuation pages from
        // handleHistoryData arrive here with a non-zero offset and keep adding to it.
        if (this.dataOffset == 0) {
            this.historyData = new JSONArray();
        }
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getOfflineData");
        // 20-byte command: header, code 49, user ID in a 16-byte slot at 2-17, and the record
        // offset as two big-endian bytes at 18-19, so offset 8 gives 0x00 0x08.
        byte[] dateData = new byte[18 + 2];
        dateData[0] = -87;
        dateData[1] = 49;
        byte[] temp = userID.getBytes();
        for (int i = 0; i < temp.length; i++) {
            dateData[i + 2] = temp[i];
        }
        byte[] indexByte = ByteUtils2.toBigEndianShort(this.dataOffset);
        // If toBigEndianShort returns fewer than two bytes, the method returns without arming a
        // timer or sending, and pendingFileName stays unchanged.
        if (indexByte.length < 2) {
            return;
        }
        dateData[18] = indexByte[0];
        dateData[19] = indexByte[1];
        // Pages come back as code 49 or 177, and onDataReceived cancels the code-49 timer for
        // both.
        startTimeout(49, 4000, 49);
        dataSender.send(accessoryName, dateData);
        // Stored for handleHistoryData, which repeats the request with this ID while the
        // continuation flag is 1.
        this.pendingFileName = userID; // 保存当前用户，用于继续读取
    }

    /**
     * 获取匿名数据
     */
    public void requestAnonymousData() {
        // hardwareVersion is refreshed, as in the keyed download, before any anonymous page is
        // parsed.
        String deviceJson = DeviceRegistry.getInstance().getDeviceJson(accessoryName);
        try {
            JSONObject object = new JSONObject(deviceJson);
            this.hardwareVersion = object.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh array is created only at offset 0, so pages fetched by handleAnonymousData add
        // to the same one.
        if (this.dataOffset == 0) {
            this.historyData = new JSONArray();
        }
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getAnonymousData", this.dataOffset);
        // The command is 20 bytes, but only the header, code 52 and the big-endian offset at 2-3
        // are set; the rest stay zero.
        byte[] dateData = new byte[20];
        dateData[0] = -87;
        dateData[1] = 52;

        byte[] indexByte = ByteUtils2.toBigEndianShort(this.dataOffset);
        if (indexByte.length < 2) {
            return;
        }
        dateData[2] = indexByte[0];
        dateData[3] = indexByte[1];
        // -76 read as an unsigned byte is 180, the code of the other anonymous-page reply.
        // onDataReceived cancels 180 when reply 52 arrives.
        startTimeout(52, 4000, 52, -76);
        dataSender.send(accessoryName, dateData);

    }

    /**
     * 用户测量命令
     *
     * @param name       用户名
     * @param height     体重
     * @param gender     性别
     * @param age        年龄
     * @param high       身高
     * @param isCorrect  是否矫正
     * @param isAthlete  是否开启运动员模式
     * @param isPregnant 是否开启怀孕模式
     */
    public void sendUserMeasureExtended(String name, float height, int gender, int age, int high, int isCorrect, int isAthlete, int isPregnant) {
        // Loads hardwareVersion before measuring so that the live body-fat parsers can apply the
        // version check.
        String deviceJson = DeviceRegistry.getInstance().getDeviceJson(accessoryName);
        try {
            JSONObject object = new JSONObject(deviceJson);
            this.hardwareVersion = object.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 31-byte command: header, code 35, a constant 1 at 2, the name in a 16-byte slot at 3-18,
        // and current seconds at 19-22. Then come the float parameter height × 100 as big-endian
        // bytes at 23-24, the gender flag, age and high as single bytes, and the correction,
        // athlete and pregnancy flags at 28-30.
        byte[] data = new byte[31];
        data[0] = -87;
        data[1] = 35;
        data[2] = 0x01;
        byte[] siBytes = name.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            data[i + 3] = siBytes[i];
        }
        Long temp = System.currentTimeMillis() / 1000;
        byte[] bytesOfDate = new byte[4];
        for (int i = 0; i < bytesOfDate.length; i++) {
            bytesOfDate[i] = (byte) (temp >> (4 - i - 1) * 8 & 0xff);
        }
        data[19] = bytesOfDate[0];
        data[20] = bytesOfDate[1];
        data[21] = bytesOfDate[2];
        data[22] = bytesOfDate[3];
        byte[] weightBytes = new byte[2];
        // For example, height 72.5 gives 7250, written as 0x1C 0x52. The int cast drops anything
        // finer than hundredths.
        int iheight = (int) (height * 100);
        for (int i = 0; i < weightBytes.length; i++) {
            weightBytes[i] = (byte) (iheight >> (weightBytes.length * 8 - 8 - i * 8) & 0xff);
        }
        data[23] = weightBytes[0];
        data[24] = weightBytes[1];
        // Any non-zero gender or flag value is sent as 1.
        data[25] = gender == 0 ? (byte) 0 : (byte) 1;
        // Age and high are cut to their low byte, so 300 is sent as 44.
        data[26] = new Integer(age).byteValue();
        data[27] = new Integer(high).byteValue();
        data[28] = isCorrect == 0 ? (byte) 0 : (byte) 1;
        data[29] = isAthlete == 0 ? (byte) 0 : (byte) 1;
        data[30] = isPregnant == 0 ? (byte) 0 : (byte) 1;

        // Arms the code-35 timer along with 35, 64 and 65. onDataReceived reports those replies as
        // action_specify_users, action_online_real_time_weight and action_online_result.
        startTimeout(35, 4000, 35, 64, 65);
        dataSender.send(accessoryName, data);
    }

    public void sendUserMeasure(String name, float height, int gender, int age, int high, int isCorrect, int isAthlete) {

        // Loads hardwareVersion for the same reason as the extended form.
        String deviceJson = DeviceRegistry.getInstance().getDeviceJson(accessoryName);
        try {
            JSONObject object = new JSONObject(deviceJson);
            this.hardwareVersion = object.getString("hardwareversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 55 - 25 = 30 bytes: the same layout as the extended form, without the pregnancy flag at
        // 30.
        byte[] data = new byte[55 - 25];
        data[0] = -87;
        data[1] = 35;
        data[2] = 0x01;
        byte[] siBytes = name.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            data[i + 3] = siBytes[i];
        }
        Long temp = System.currentTimeMillis() / 1000;
        byte[] bytesOfDate = new byte[4];
        for (int i = 0; i < bytesOfDate.length; i++) {
            bytesOfDate[i] = (byte) (temp >> (4 - i - 1) * 8 & 0xff);
        }
        data[19] = bytesOfDate[0];
        data[20] = bytesOfDate[1];
        data[21] = bytesOfDate[2];
        data[22] = bytesOfDate[3];
        byte[] weightBytes = new byte[2];
        int iheight = (int) (height * 100);
        for (int i = 0; i < weightBytes.length; i++) {
            weightBytes[i] = (byte) (iheight >> (weightBytes.length * 8 - 8 - i * 8) & 0xff);
        }
        data[23] = weightBytes[0];
        data[24] = weightBytes[1];
        data[25] = gender == 0 ? (byte) 0 : (byte) 1;
        data[26] = new Integer(age).byteValue();
        data[27] = new Integer(high).byteValue();
        data[28] = isCorrect == 0 ? (byte) 0 : (byte) 1;
        data[29] = isAthlete == 0 ? (byte) 0 : (byte) 1;

        startTimeout(35, 4000, 35, 64, 65);
        dataSender.send(accessoryName, data);
    }

    /**
     * 创建或更新用户信息指令
     *
     * @param name       用户名
     * @param height     体重
     * @param gender     性别
     * @param age        年龄
     * @param high       身高
     * @param isCorrect  是否矫正
     * @param isAthlete  是否开启运动员模式
     * @param isPregnant 是否开启怀孕模式
     */
    public void sendMeasureSettingsExtended(String name, float height, int gender, int age, int high, int isCorrect, int isAthlete, int isPregnant) {
        // 30-byte code-33 command. The name sits at 2-17 with no constant byte before it, unlike
        // the measure command. Then come seconds at 18-21, height × 100 from toBigEndianShort at
        // 22-23, and gender, age, high and the three flags at 24-29.
        byte[] data = new byte[30];
        data[0] = -87;
        data[1] = 33;
        byte[] siBytes = name.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            data[i + 2] = siBytes[i];
        }
        Long temp = System.currentTimeMillis() / 1000;
        byte[] bytesOfDate = new byte[4];
        for (int i = 0; i < bytesOfDate.length; i++) {
            bytesOfDate[i] = (byte) (temp >> (4 - i - 1) * 8 & 0xff);
        }
        data[18] = bytesOfDate[0];
        data[19] = bytesOfDate[1];
        data[20] = bytesOfDate[2];
        data[21] = bytesOfDate[3];
        byte[] weightBytes = ByteUtils2.toBigEndianShort((int) (height * 100));
        // A short conversion result returns before the timer is armed, so nothing is sent or
        // awaited.
        if (weightBytes.length < 2) {
            return;
        }
        data[22] = weightBytes[0];
        data[23] = weightBytes[1];
        data[24] = gender == 0 ? (byte) 0 : (byte) 1;
        data[25] = new Integer(age).byteValue();
        data[26] = new Integer(high).byteValue();
        data[27] = isCorrect == 0 ? (byte) 0 : (byte) 1;
        data[28] = isAthlete == 0 ? (byte) 0 : (byte) 1;
        data[29] = isPregnant == 0 ? (byte) 0 : (byte) 1;
        startTimeout(33, 4000, 33);
        dataSender.send(accessoryName, data);
    }

    /**
     * 创建或更新用户信息指令
     *
     * @param name      用户名
     * @param height    体重
     * @param gender    性别
     * @param age       年龄
     * @param high      身高
     * @param isCorrect 是否矫正
     * @param isAthlete 是否开启运动员模式
     */
    public void sendMeasureSettings(String name, float height, int gender, int age, int high, int isCorrect, int isAthlete) {
        // 29-byte variant of the settings command, without the pregnancy flag. Reply 33 goes to
        // parseCreateUserResult.
        byte[] data = new byte[29];
        data[0] = -87;
        data[1] = 33;
        byte[] siBytes = name.getBytes();
        for (int i = 0; i < siBytes.length; i++) {
            data[i + 2] = siBytes[i];
        }
        Long temp = System.currentTimeMillis() / 1000;
        byte[] bytesOfDate = new byte[4];
        for (int i = 0; i < bytesOfDate.length; i++) {
            bytesOfDate[i] = (byte) (temp >> (4 - i - 1) * 8 & 0xff);
        }
        data[18] = bytesOfDate[0];
        data[19] = bytesOfDate[1];
        data[20] = bytesOfDate[2];
        data[21] = bytesOfDate[3];
        byte[] weightBytes = ByteUtils2.toBigEndianShort((int) (height * 100));
        if (weightBytes.length < 2) {
            return;
        }
        data[22] = weightBytes[0];
        data[23] = weightBytes[1];
        data[24] = gender == 0 ? (byte) 0 : (byte) 1;
        data[25] = new Integer(age).byteValue();
        data[26] = new Integer(high).byteValue();
        data[27] = isCorrect == 0 ? (byte) 0 : (byte) 1;
        data[28] = isAthlete == 0 ? (byte) 0 : (byte) 1;
        startTimeout(33, 4000, 33);
        dataSender.send(accessoryName, data);
    }

    /**
     * 设置单位指令
     *
     * @param unitID 单位id
     */
    public void setUnit(int unitID) {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "setUnit");
        // Code 18 plus one unit byte. unitID 1, 2 and 3 are copied; any other value leaves the
        // byte at 0, and the command is still sent.
        byte[] data = new byte[3];
        data[0] = -87;
        data[1] = 18;
        switch (unitID) {
            case 1:
                data[2] = 0x01;
                break;
            case 2:
                data[2] = 0x02;
                break;
            case 3:
                data[2] = 0x03;
                break;
            default:
                break;
        }
        startTimeout(18, 4000, 18);
        dataSender.send(accessoryName, data);
    }

    /**
     * 恢复出场设置指令
     */
    public void requestRestoreFactory() {
        // Two-byte command with code 96. Reply 96 reports action_restore_factory_settings with no
        // payload.
        startTimeout(96, 4000, 96);

        dataSender.send(accessoryName, new byte[]{-87, 96});
    }

    /**
     * 用户身份认定指令
     */
    public void requestCertification() {
        // Starts the certification exchange. The device answers with 251, which onDataReceived
        // replies to with buildCertResponse; then 253 raises a device event, while 254 disconnects
        // and reports error 1011.
        startTimeout(250, 4000, 251, 253, 254);
        byte[] bytes = buildCertPacket((byte) -87);
        dataSender.send(accessoryName, bytes);
    }

    /**
     * 获取电量指令
     */
    public void requestBattery() {
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.INFO, "getBattery");
        // Reply 17 is parsed by reportBattery.
        startTimeout(17, 4000, 17);
        dataSender.send(accessoryName, new byte[]{-87, 17});
    }

    @Override
    public void onRawData(String addr, byte[] value) {

    }


    @Override
    public void onDataReceived(int type1, int type2, byte[] data) {
        // type1 is the reply code and selects both the timer to cancel and the parser. type2 is
        // only logged and passed on to handleUnknown.
        LogHelper.printMethodInfo("Hs2sInsSet", LogLevel.DEBUG, "haveNewData", String.format("0x%02X", type1), type2, ByteUtils2.bytesToHex(data));
        // 取消对应指令的超时
        if (type1 == 52) {
            // A few reply codes cancel a timer with a different number: 52 cancels 180, 160
            // cancels the user-info timer 32, and 177 cancels the history timer 49. Every other
            // code cancels the timer with its own number.
            cancelTimeout(180);
        } else if (type1 == 160) {
            cancelTimeout(32);
        } else if (type1 == 177) {
            cancelTimeout(49);
        } else {
            cancelTimeout(type1);
        }
        // Cases that ACK do so with their own reply code: 80 before its report, the others after
        // it.
        switch (type1) {
            case 22: {
                JSONObject bleLight = new JSONObject();
                try {
                    bleLight.put("status", 1);
                    // Reports action_set_ble_light with no payload.
                    resultCallback.report(accessoryName, deviceType, "action_set_ble_light", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 80: {
                // Byte 0 is sent as error_num inside an action_error report, after the ACK.
                sendAck(80);
                JSONObject power_error = new JSONObject();
                int errorNum = data[0] & 0xff;
                try {
                    power_error.put("error_num", errorNum);
                    resultCallback.report(accessoryName, deviceType, "action_error", power_error.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 96:
                resultCallback.report(accessoryName, deviceType, "action_restore_factory_settings", null);
                break;

            /*返回新的用户信息数据*/
            case 160:
                // Reply to requestUserInfo in the 28-byte-per-user form.
                parseUserInfoWithForm(data);
                break;

            case 177:
                // 177 carries history pages in the four-impedance layout; 49 below carries them in
                // the six-impedance layout.
                handleHistoryData(data, true);
                break;

            case 180:
                // 180 and 52 are the two anonymous-page layouts, matching 177 and 49.
                handleAnonymousData(data, true);
                break;

            case 194:
                // Parsed before the ACK, so the result report goes out first.
                parseBodyFatResultShort(data);
                sendAck(194);
                break;

            case 251: {
                // The response packet is built from the received data and the model string. It is
                // sent with a new timer that waits for 253 or 254.
                byte[] reply = buildCertResponse(data, "HS2S", (byte) -87);
                startTimeout(252, 4000, 253, 254);
                dataSender.send(accessoryName, reply);
                break;
            }

            case 253:
                // 253 completes certification and raises a device event for this accessory.
                eventListener.onDeviceEvent(accessoryName, "HS2S", 1, 0, null);
                break;

            case 254:
                // 254 closes the connection before the analytics error report.
                connection.disconnect();
                reportError(1011, "FE", "certification");
                break;

            case 16:
                parseDeviceInfo(data);
                break;

            case 17:
                reportBattery(data);
                break;

            case 18:
                resultCallback.report(accessoryName, deviceType, "action_set_unit_success", null);
                break;

            case 19:
                resultCallback.report(accessoryName, deviceType, "action_set_broadcast", null);
                break;

            case 32:
                // Reply 32 uses the 27-byte-per-user form and the exact-length check.
                parseUserInfo(data);
                break;

            case 33:
                parseCreateUserResult(data);
                break;

            case 34:
                parseDeleteUserResult(data);
                break;

            case 35:
                // Reply 35 answers the measure commands and is reported as action_specify_users.
                parseSpecifyUsersResult(data);
                break;

            case 36:
                resultCallback.report(accessoryName, deviceType, "action_measure_finish_at_critical", null);
                // 36 is reported first and acknowledged afterwards.
                sendAck(36);
                break;

            case 48:
                // Reply 48 answers createUsers, which sends code 48.
                parseHistoryDataCount(data);
                break;

            case 49:
                handleHistoryData(data, false);
                break;

            case 50: {
                JSONObject deleteHistoryData = new JSONObject();
                // Status byte with describe texts for 0, 1 and 2, as in parseDeleteUserResult.
                int dHistoryStatus = data[0] & 0xff;
                try {
                    deleteHistoryData.put("status", dHistoryStatus);
                    switch (dHistoryStatus) {
                        case 0:
                            deleteHistoryData.put("describe", "Successful");
                            break;
                        case 1:
                            deleteHistoryData.put("describe", "Fail");
                            break;
                        case 2:
                            deleteHistoryData.put("describe", "Fail,User does not exist");
                            break;
                    }
                    resultCallback.report(accessoryName, deviceType, "action_delete_history_data", deleteHistoryData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 51:
                // Bytes 0-1 hold the big-endian anonymous record count.
                parseAnonymousDataCount(data);
                break;

            case 52:
                handleAnonymousData(data, false);
                break;

            case 53: {
                JSONObject deleteAnonymousData = new JSONObject();
                // Only statuses 0 and 1 get describe texts here.
                int dAnonymousStatus = data[0] & 0xff;
                try {
                    deleteAnonymousData.put("status", dAnonymousStatus);
                    switch (dAnonymousStatus) {
                        case 0:
                            deleteAnonymousData.put("describe", "Successful");
                            break;
                        case 1:
                            deleteAnonymousData.put("describe", "Fail");
                            break;
                    }
                    resultCallback.report(accessoryName, deviceType, "action_delete_anonymous_data", deleteAnonymousData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 64: {
                JSONObject object = new JSONObject();
                // Live weight as two big-endian bytes in hundredths, so 0x1C 0x52 gives 72.5. It
                // is reported without an ACK.
                int weight16Bit = (data[0] & 0xff) * 256 + (data[1] & 0xff);
                try {
                    object.put("weight", weight16Bit / 100.0);
                    resultCallback.report(accessoryName, deviceType, "action_online_real_time_weight", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 65: {
                JSONObject object = new JSONObject();
                int status = data[0] & 0xff;
                int weight16Bit = (data[1] & 0xff) * 256 + (data[2] & 0xff);
                try {
                    // This dataID uses the raw hundredths text, such as "7250", and the current
                    // time. The history parsers use the float text and the record time instead.
                    object.put("dataID", ByteUtils2.computeSignatureFloat(accessoryName, weight16Bit + "", ByteUtils2.currentTimeSeconds()));
                    object.put("status", status);
                    object.put("weight", weight16Bit / 100.0);

                    resultCallback.report(accessoryName, deviceType, "action_online_result", object.toString());
                    // Upload type 1 marks the live result; the history parsers upload with type 2
                    // and a formatted record time.
                    MeasureManager.getInstance().upload(1, null, deviceType, accessoryName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The ACK follows both the report and the upload.
                sendAck(65);
                break;
            }

            case 66:
                // Reply 66 uses the six-impedance live layout; reply 194 above uses the
                // four-impedance one.
                parseBodyFatResult(data);
                sendAck(66);
                break;

            case 67:
                resultCallback.report(accessoryName, deviceType, "action_start_heartrate_measure", null);
                break;

            case 68:
                resultCallback.report(accessoryName, deviceType, "action_stop_heartrate_measure", null);
                break;

            case 69:
                parseStopHeartrateResult(data);
                sendAck(69);
                break;

            case 70:
                // Realtime heart points are not acknowledged, unlike the stop-result and status
                // replies.
                parseHeartrateRealtime(data);
                break;

            case 71:
                parseHeartrateStatus(data);
                sendAck(71);
                break;

            case 72:
                // 72 is acknowledged without any parsing or report.
                sendAck(72);
                break;

            default:
                // Codes not listed go to the base handler with both type values and the data.
                handleUnknown(type1, type2, data);
                break;
        }
    }
}
