/*
 * Talks over BLE to a device that reports weight, impedance, body-fat figures, user profiles and
 * heart rate. It builds command packets that start with 0xA9, sends them through the
 * BlePacketTransport made in the constructor, and decodes each reply in onDataReceived by command
 * id into JSON. That JSON goes to the ActionSink under an action name. Requests arm a timeout in
 * the base handler, and each incoming packet first stops the timeout for its id. Offline and
 * anonymous history arrive in pages, with historyCount, historyArray and pendingOffline carrying
 * the offset, the collected records and the user id from one request to the next.
 */
package app.bloodpressure;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import app.util.ByteUtils2;
import app.util.LogHelper;
import ble.BlePacketTransport;
import device.Connection;
import device.DataListener2;
import device.DeviceCallback;
import measure.MeasureManager;
import transport.PacketSender;

public class Hs2sInstrumentSet extends BaseDeviceHandler implements DataListener2 {

    /**
     * Number of history records received so far in the current paged transfer; it is sent back to
     * the device as the 16-bit offset of the next page. Zero means no transfer is in progress.
     */
    private int historyCount = 0;
    /**
     * Collects parsed history records across pages. It is replaced only when a request starts with
     * historyCount at zero, so records from every page of one transfer end up in one array.
     */
    private JSONArray historyArray = null;
    /**
     * Hex user id of the offline-history transfer in progress, reused when the device says more
     * pages follow. It is cleared when the transfer ends or fails.
     */
    private String pendingOffline = "";
    
    private String protocolString;
    private String accessoryName;
    private String deviceType;
    private Context context;
    private Connection connection;
    private PacketSender transport;
    private ActionSink resultReporter;
    private DeviceCallback callback;

    /**
     * The transport gets 0xA9 as its packet header and this object as its data listener, so
     * replies come back through onDataReceived. init hands the same collaborators to the base
     * handler before any request can be made.
     */
    public Hs2sInstrumentSet(String protocol, Connection conn, Context ctx, String name, 
                             String type, DeviceCallback cb, ActionSink reporter) {
        protocolString = protocol;
        connection = conn;
        context = ctx;
        accessoryName = name;
        deviceType = type;
        resultReporter = reporter;
        callback = cb;
        transport = new BlePacketTransport(ctx, conn, name, (byte) 0xA9, this);
        init(reporter, accessoryName, deviceType, connection, transport, ctx);
    }

    // Acknowledges a command that the device pushed on its own.
    private void sendAck(int cmdId) {
        final String TAG = "Hs2sInsSet";
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "ack");
        byte[] ackPacket = new byte[4];
        ackPacket[0] = (byte) 0xA9;
        ackPacket[1] = (byte) cmdId;
        transport.send(accessoryName, ackPacket);
    }

    /**
     * The numeric category is passed as a string. Any exception from the analytics call is caught
     * and printed, so a logging failure cannot interrupt packet handling.
     */
    private void trackEvent(int category, String action, String label) {
        try {
            Analytics.getInstance().logEvent(accessoryName, deviceType, "" + category, action, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The packet needs at least 0x59 (89) bytes, because offsets 0 to 88 are read: seven
     * fixed-width text fields, then user count, unit and battery at 86, 87 and 88. Shorter packets
     * are dropped without any report.
     */
    private void handleDeviceInfo(byte[] data) {
        if (data.length < 0x59) return;

        byte[] accessoryNameBytes = new byte[16];
        byte[] protocolStringBytes = new byte[16];
        byte[] firmwareVersionBytes = new byte[3];
        byte[] hardwareVersionBytes = new byte[3];
        byte[] manufactureBytes = new byte[16];
        byte[] modenumberBytes = new byte[16];
        byte[] serialnumberBytes = new byte[16];

        try {
            // Layout: bytes 0-15 and 16-31 are 16-byte text fields, 32-34 and 35-37 are version
            // triplets, and 38-53, 54-69 and 70-85 are further 16-byte text fields.
            System.arraycopy(data, 0, accessoryNameBytes, 0, 16);
            System.arraycopy(data, 16, protocolStringBytes, 0, 16);
            System.arraycopy(data, 32, firmwareVersionBytes, 0, 3);
            System.arraycopy(data, 35, hardwareVersionBytes, 0, 3);
            System.arraycopy(data, 38, manufactureBytes, 0, 16);
            System.arraycopy(data, 54, modenumberBytes, 0, 16);
            System.arraycopy(data, 70, serialnumberBytes, 0, 16);

            // The text fields are decoded as UTF-8 at their full 16-byte width, so any padding
            // bytes stay in the strings.
            String deviceProtocol = new String(accessoryNameBytes, "UTF-8");
            String deviceName = new String(protocolStringBytes, "UTF-8");
            // Each version byte is formatted as a character, so the bytes '1','0','2' become
            // "1.0.2".
            String firmwareVersion = String.format("%c.%c.%c", firmwareVersionBytes[0], firmwareVersionBytes[1], firmwareVersionBytes[2]);
            String hardwareVersion = String.format("%c.%c.%c", hardwareVersionBytes[0], hardwareVersionBytes[1], hardwareVersionBytes[2]);
            String manufacture = new String(manufactureBytes, "UTF-8");
            String modenumber = new String(modenumberBytes, "UTF-8");
            String serialnumber = new String(serialnumberBytes, "UTF-8");

            Intent intent = new Intent("msg.idps.");
            intent.putExtra("protocolstring", deviceProtocol);
            intent.putExtra("accessoryname", deviceName);
            intent.putExtra("firmwareversion", firmwareVersion);
            intent.putExtra("hardwareversion", hardwareVersion);
            intent.putExtra("manufacture", manufacture);
            intent.putExtra("modenumber", modenumber);
            intent.putExtra("serialnumber", serialnumber);
            intent.putExtra("type", deviceType);
            // Setting the package limits the broadcast to receivers inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            // These three bytes are masked to 0-255 and reported through the sink as a separate
            // action from the broadcast above.
            int userCount = data[86] & 0xFF;
            int unit = data[87] & 0xFF;
            int battery = data[88] & 0xFF;

            JSONObject result = new JSONObject();
            try {
                result.put("user_count", userCount);
                result.put("unit_current", unit);
                result.put("battery", battery);
                final String TAG = "Hs2sInsSet";
                resultReporter.onAction(accessoryName, deviceType, "action_get_device_info", result.toString());
                LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "message", result.toString());
            } catch (JSONException e) {
                final String TAG = "Hs2sInsSet";
                LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }

        } catch (Exception e) {
            final String TAG = "Hs2sInsSet";
            LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * Starts at startIndex and stops one byte short of the end, because the final byte of a page
     * is the has-next flag, not record data. A block whose first byte is 0 is 0x16 (22) bytes
     * long; any other first byte means a 0x23 (35) byte block with the extra body-fat fields. For
     * a 26-byte page starting at 3: one 22-byte block fits (22 <= 23), index becomes 25, and the
     * loop ends before the flag byte.
     */
    private void parseHistoryRecords(byte[] data, int startIndex) throws JSONException {
        int index = startIndex;
        while (index < data.length - 1) {
            int blockLength;
            int typeFlag = data[index] & 0xFF;
            if (typeFlag == 0) {
                blockLength = 0x16;
            } else {
                blockLength = 0x23;
            }
            // A trailing block that would run past the end of the buffer is not parsed, and the
            // loop ends there.
            if (blockLength > data.length - index) {
                break;
            }
            byte[] block = new byte[blockLength];
            System.arraycopy(data, index, block, 0, blockLength);
            // historyArray must already exist, which requestOfflineData or requestAnonymousData
            // ensure when a transfer starts.
            JSONObject o = (JSONObject) parseMeasurement(block);
            historyArray.put(o);
            index += blockLength;
        }
    }

    /**
     * Any reading of 0 or above 100 is reported as 100. For example, 0 and 150 both become 100,
     * while 57 stays 57.
     */
    private void handleBattery(byte[] data) {
        int battery = data[0] & 0xFF;
        if (battery <= 0 || battery > 100) {
            battery = 100;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("battery", battery);
            resultReporter.onAction(accessoryName, deviceType, "battery_hs", result.toString());
        } catch (JSONException e) {
            final String TAG = "Hs2sInsSet";
            LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * The packet is a user count byte followed by 28-byte user records, so its length must be
     * exactly count*28+1 (for example 57 bytes for 2 users). Any other length is reported as zero
     * users with a null array.
     */
    private void handleUserInfo(byte[] data) {
        int userNum = data[0] & 0xFF;
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        if (data.length != userNum * 28 + 1) {
            try {
                result.put("user_info_count", 0);
                result.put("user_info_array", (Object) null);
                resultReporter.onAction(accessoryName, deviceType, "action_get_user_info", result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        for (int i = 0; i < userNum; i++) {
            // Within record i, the record starts at 28*i+1. Its first 16 bytes are the user id,
            // rendered as hex, and the bytes that follow hold the remaining fields.
            byte[] userIdBytes = new byte[16];
            for (int j = 0; j < 16; j++) {
                userIdBytes[j] = data[28 * i + j + 1];
            }
            String userId = ByteUtils2.bytesToHex(userIdBytes);
            // A four-byte big-endian value; the multiplications are promoted to long, so a top
            // byte above 0x7F does not overflow.
            long createTime = (data[28 * i + 17] & 0xFF) * 256 * 256 * 256L
                    + (data[28 * i + 18] & 0xFF) * 256 * 256L
                    + (data[28 * i + 19] & 0xFF) * 256L 
                    + (data[28 * i + 20] & 0xFF);
            // The weight is a big-endian 16-bit value in hundredths. For example, 0x1D 0x4C is
            // 7500, which gives 75.0.
            float weight = ((data[28 * i + 21] & 0xFF) * 256 + (data[28 * i + 22] & 0xFF)) / 100.0f;
            int gender = data[28 * i + 23] & 0xFF;
            // This byte is not masked with 0xFF, so it is read as a signed byte.
            int age = data[28 * i + 24];
            int height = data[28 * i + 25] & 0xFF;
            int bodyFat = data[28 * i + 26] & 0xFF;
            int bodyType = data[28 * i + 27] & 0xFF;
            JSONObject user = new JSONObject();
            try {
                user.put("user_id", userId);
                user.put("create_time", createTime);
                // The weight is stored as its string form rather than as a number.
                user.put("weight", weight + "");
                user.put("gender", gender);
                user.put("age", age);
                user.put("height", height);
                user.put("impedance", bodyFat);
                user.put("body_building", bodyType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(user);
        }
        try {
            result.put("user_info_count", userNum);
            result.put("user_info_array", array);
            resultReporter.onAction(accessoryName, deviceType, "action_get_user_info", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0, 1 or 2 gets a text description. Any other status is still reported, but without a
     * describe key.
     */
    private void handleCreateOrUpdateUser(byte[] data) {
        JSONObject result = new JSONObject();
        int status = data[0] & 0xFF;
        try {
            result.put("status", status);
            switch (status) {
                case 0:
                    result.put("describe", "Successful");
                    break;
                case 1:
                    result.put("describe", "Fail");
                    break;
                case 2:
                    result.put("describe", "Fail,more than 8 users");
                    break;
            }
            resultReporter.onAction(accessoryName, deviceType, "action_create_or_update_user_info", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The status byte is mapped the same way as in handleCreateOrUpdateUser, but here code 2 is
     * described as a missing user.
     */
    private void handleDeleteUser(byte[] data) {
        JSONObject result = new JSONObject();
        int status = data[0] & 0xFF;
        try {
            result.put("status", status);
            switch (status) {
                case 0:
                    result.put("describe", "Successful");
                    break;
                case 1:
                    result.put("describe", "Fail");
                    break;
                case 2:
                    result.put("describe", "Fail,User does not exist");
                    break;
            }
            resultReporter.onAction(accessoryName, deviceType, "action_delete_user_info", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only statuses 0 and 1 get a description; the status is reported either way.
     */
    private void handleSpecifyUsers(byte[] data) {
        JSONObject result = new JSONObject();
        int status = data[0] & 0xFF;
        try {
            result.put("status", status);
            switch (status) {
                case 0:
                    result.put("describe", "Successful");
                    break;
                case 1:
                    result.put("describe", "Fail");
                    break;
            }
            resultReporter.onAction(accessoryName, deviceType, "action_specify_users", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte is a user count, followed by 16-bit big-endian history counts. The number of
     * counts comes from the packet length, so a 5-byte packet gives two counts, and an odd
     * trailing byte is dropped by the integer division.
     */
    private void handleHistoryCount(byte[] data) {
        JSONObject result = new JSONObject();
        int userNum = data[0] & 0xFF;
        int dataLen = (data.length - 1) / 2;
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < dataLen; i++) {
                int count = (data[i * 2 + 1] & 0xFF) * 256 + (data[i * 2 + 2] & 0xFF);
                JSONObject user = new JSONObject();
                user.put("history_data_count", count);
                array.put(user);
            }
            result.put("history_data_user_count", userNum);
            result.put("history_data_count_array", array);
            resultReporter.onAction(accessoryName, deviceType, "action_history_data_num", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one record block at fixed offsets. Bytes 1-2 are the weight in hundredths, bytes
     * 3-10 are four 16-bit impedances, bytes 11-14 are single-byte user fields, and bytes 15-18
     * are a big-endian time. Bytes 19-21 are further single-byte fields. Only when byte 0 is 1
     * does it also read bytes 22-34, so such a block must be at least 35 bytes long. It returns
     * null if a JSON put fails.
     */
    private Object parseMeasurement(byte[] data) {
        try {
            int flag = data[0] & 0xFF;
            float weight = ((data[1] & 0xFF) * 256 + (data[2] & 0xFF)) / 100.0f;
            int impedance = (data[3] & 0xFF) * 256 + (data[4] & 0xFF);
            int impedance2 = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);
            int impedance3 = (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
            int impedance4 = (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
            JSONArray impedanceArray = new JSONArray();
            JSONObject imp1 = new JSONObject();
            imp1.put("impedance", impedance);
            JSONObject imp2 = new JSONObject();
            imp2.put("impedance", impedance2);
            JSONObject imp3 = new JSONObject();
            imp3.put("impedance", impedance3);
            JSONObject imp4 = new JSONObject();
            imp4.put("impedance", impedance4);
            impedanceArray.put(imp1);
            impedanceArray.put(imp2);
            impedanceArray.put(imp3);
            impedanceArray.put(imp4);
            int userNum = data[11] & 0xFF;
            int gender = data[12] & 0xFF;
            int age = data[13] & 0xFF;
            int height = data[14] & 0xFF;
            long measureTime = (data[15] & 0xFF) * 256 * 256 * 256L
                    + (data[16] & 0xFF) * 256 * 256L
                    + (data[17] & 0xFF) * 256L
                    + (data[18] & 0xFF);
            int rightTime = data[19] & 0xFF;
            int bodyBuilding = data[20] & 0xFF;
            int impedanceErrors = data[21] & 0xFF;
            // The data id is derived from the accessory name, the weight's string form and the
            // measure time, so the same reading taken at the same time gives the same id.
            String dataID = ByteUtils2.computeSignatureFloat(accessoryName, "" + weight, measureTime);
            JSONObject output = new JSONObject();
            output.put("dataID", dataID);
            output.put("weight", weight);
            output.put("impedance", impedanceArray);
            output.put("user_num", userNum);
            output.put("gender", gender);
            output.put("age", age);
            output.put("height", height);
            output.put("measure_time", measureTime);
            output.put("right_time", rightTime);
            output.put("body_building", bodyBuilding);
            output.put("instruction_type", flag);
            output.put("data_impedance_errors", impedanceErrors);
            if (flag == 1) {
                int bodyFatRate = (data[22] & 0xFF) * 256 + (data[23] & 0xFF);
                int muscleMass = (data[24] & 0xFF) * 256 + (data[25] & 0xFF);
                int boneMass = data[26] & 0xFF;
                int bodyWaterRate = (data[27] & 0xFF) * 256 + (data[28] & 0xFF);
                int proteinRate = (data[29] & 0xFF) * 256 + (data[30] & 0xFF);
                // This sum is computed in int, so a top byte of 0x80 or more produces a negative
                // value.
                int impedanceEncrypt = (data[31] & 0xFF) * 256 * 256 * 256
                        + (data[32] & 0xFF) * 256 * 256
                        + (data[33] & 0xFF) * 256
                        + (data[34] & 0xFF);
                // These values arrive in tenths and are reported as strings. For example, a raw
                // body-fat value of 235 becomes "23.5".
                output.put("body_fit_percentage", "" + (bodyFatRate / 10.0f));
                output.put("muscle_mas", "" + (muscleMass / 10.0f));
                output.put("bone_salt_content", "" + (boneMass / 10.0f));
                output.put("body_water_rate", "" + (bodyWaterRate / 10.0f));
                output.put("protein_rate", "" + (proteinRate / 10.0f));
                output.put("impedanceEncrypt", impedanceEncrypt);
            }
            return output;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each page has three header bytes, then record blocks, then a flag byte. The third header
     * byte is added to historyCount, which becomes the offset of the next request. A flag of 1
     * asks for the next page with the saved user id; 0 reports every collected record and resets
     * the state; any other value reports an error and resets.
     */
    private void handleOfflineHistory(byte[] data) {
        if (data == null || data.length < 3) return;
        try {
            int header = data[0] & 0xFF;
            int type = data[1] & 0xFF;
            int dataType = data[2] & 0xFF;
            parseHistoryRecords(data, 3);
            historyCount += dataType;
            int isHasNextData = data[data.length - 1] & 0xFF;
            if (isHasNextData == 1) {
                // requestOfflineData sees a non-zero historyCount here, so it keeps appending to
                // the same historyArray.
                requestOfflineData(pendingOffline);
            } else if (isHasNextData == 0) {
                pendingOffline = "";
                historyCount = 0;
                resultReporter.onAction(accessoryName, deviceType, "action_history_data", historyArray.toString());
            } else {
                pendingOffline = "";
                historyCount = 0;
                resultReporter.onAction(accessoryName, deviceType, "action_error", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count is a 16-bit big-endian value from the first two bytes. The action is reported even
     * if the put fails.
     */
    private void handleAnonymousCount(byte[] data) {
        JSONObject result = new JSONObject();
        int count = (data[0] & 0xFF) * 256
                + (data[1] & 0xFF);
        try {
            result.put("anonymous_data_count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resultReporter.onAction(accessoryName, deviceType, "action_anonymous_data_num", result.toString());
    }

    /**
     * Uses the same paging scheme as handleOfflineHistory, but needs no user id to continue. It
     * shares historyCount and historyArray with the offline flow, so the two transfers cannot run
     * at the same time.
     */
    private void handleAnonymousData(byte[] data) {
        if (data == null || data.length < 3) return;
        try {
            int header = data[0] & 0xFF;
            int type = data[1] & 0xFF;
            int dataType = data[2] & 0xFF;
            parseHistoryRecords(data, 3);
            historyCount += dataType;
            int isHasNextData = data[data.length - 1] & 0xFF;
            if (isHasNextData == 1) {
                requestAnonymousData();
            } else if (isHasNextData == 0) {
                historyCount = 0;
                resultReporter.onAction(accessoryName, deviceType, "action_anonymous_data", historyArray.toString());
            } else {
                historyCount = 0;
                resultReporter.onAction(accessoryName, deviceType, "action_error", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleStopHeartrate(byte[] data) {
        try {
            int status = data[0] & 0xFF;
            int heartrate = data[1] & 0xFF;
            JSONObject result = new JSONObject();
            result.put("status", status);
            result.put("heartrate", heartrate);
            resultReporter.onAction(accessoryName, deviceType, "action_stop_heartrate_result", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleHeartrateStatus(byte[] data) {
        try {
            int status = data[0] & 0xFF;
            JSONObject result = new JSONObject();
            result.put("status", status);
            resultReporter.onAction(accessoryName, deviceType, "action_heartrate_measure_status", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte is a package id, followed by 3-byte big-endian points. A 25-byte packet holds
     * 8 points (1+8*3). Any other length is read as 16 points, which needs at least 49 bytes; a
     * shorter packet throws, and the exception is caught and printed.
     */
    private void handleHeartrateRealtime(byte[] data) {
        int packageId = data[0] & 0xFF;
        JSONObject result = new JSONObject();
        try {
            int count;
            if (data.length == 25) {
                count = 8;
            } else {
                count = 16;
            }
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < count; i++) {
                int heartrate = (data[i * 3 + 1] & 0xFF) * 256 * 256
                        + (data[i * 3 + 2] & 0xFF) * 256
                        + (data[i * 3 + 3] & 0xFF);
                dataArray.put(heartrate);
            }
            result.put("package_id", packageId);
            result.put("heartrate_points", dataArray);
            resultReporter.onAction(accessoryName, deviceType, "action_heartrate_realtime_measure", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new array only when no transfer is in progress, so the same call serves as both
     * first request and follow-up. The 20-byte packet carries command 0x34 and, in bytes 2-3, the
     * current offset as a big-endian 16-bit value; the rest is zero.
     */
    public void requestAnonymousData() {
        if (historyCount == 0) {
            historyArray = new JSONArray();
        }
        final String TAG = "Hs2sInsSet";
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "getAnonymousData", historyCount);

        byte[] packet = new byte[20];
        packet[0] = (byte) 0xA9;
        packet[1] = 0x34;
        byte[] offsetBytes = ByteUtils2.toBigEndianShort(historyCount);
        // If the helper returns fewer than two bytes, nothing is sent and no timeout is armed.
        if (offsetBytes.length < 2) return;
        packet[2] = offsetBytes[0];
        packet[3] = offsetBytes[1];

        // The timeout is armed before sending, so the stopTimeout call in onDataReceived for 0x34
        // has a timer to cancel even when the reply arrives immediately.
        startTimeout(0x34, 4000L, 0x34, -76);
        
        transport.send(accessoryName, packet);
    }

    /**
     * Bytes 2 onward take the user id decoded from hex, and bytes 18-19 take the big-endian
     * offset. The id must therefore decode to at most 16 bytes, or it would overlap the offset or
     * overrun the 20-byte packet.
     */
    public void requestOfflineData(String uuid) {
        if (historyCount == 0) {
            historyArray = new JSONArray();
        }
        final String TAG = "Hs2sInsSet";
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "getOfflineData");

        byte[] packet = new byte[20];
        packet[0] = (byte) 0xA9;
        packet[1] = 0x31;
        byte[] uuidBytes = ByteUtils2.hexStringToBytes(uuid);
        for (int i = 0; i < uuidBytes.length; i++) {
            packet[i + 2] = uuidBytes[i];
        }
        byte[] offsetBytes = ByteUtils2.toBigEndianShort(historyCount);
        if (offsetBytes.length < 2) return;
        packet[18] = offsetBytes[0];
        packet[19] = offsetBytes[1];

        startTimeout(0x31, 4000L, 0x31);
        
        transport.send(accessoryName, packet);
        // The id is saved after the send so that a reply whose flag says more pages follow can
        // call this method again with it.
        pendingOffline = uuid;
    }

    /**
     * Step one of the handshake: the timeout registered for 0xFA lists 0xFB, 0xFD and 0xFE as the
     * replies that settle it. A 0xFB reply leads to the response packet built in onDataReceived.
     */
    public void requestHandshake() {
        startTimeout(0xFA, 4000L, 0xFB, 0xFD, 0xFE);
        transport.send(accessoryName, buildAuthStartPacket((byte) 0xA9));
    }

    @Override
    public void onDataReceived(int cmdId, int length, byte[] data) {
        final String TAG = "Hs2sInsSet";
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("0x%02X", cmdId), length, ByteUtils2.bytesToHex(data));
        stopTimeout(cmdId);

        switch (cmdId) {
            case 0x10:
                handleDeviceInfo(data);
                break;
            case 0x11:
                handleBattery(data);
                break;
            case 0x12:
                resultReporter.onAction(accessoryName, deviceType, "action_set_unit_success", null);
                break;
            case 0x13:
                resultReporter.onAction(accessoryName, deviceType, "action_set_broadcast", null);
                break;
            case 0x16:
                resultReporter.onAction(accessoryName, deviceType, "action_set_ble_light", null);
                break;
            case 0x20:
                handleUserInfo(data);
                break;
            case 0x21:
                handleCreateOrUpdateUser(data);
                break;
            case 0x22:
                handleDeleteUser(data);
                break;
            case 0x23:
                handleSpecifyUsers(data);
                break;
            case 0x24:
                resultReporter.onAction(accessoryName, deviceType, "action_measure_finish_at_critical", null);
                sendAck(0x24);
                break;
            case 0x30:
                handleHistoryCount(data);
                break;
            case 0x31:
                handleOfflineHistory(data);
                break;
            case 0x32:
                // Status 2 is described as a missing user, as in handleDeleteUser.
                JSONObject result = new JSONObject();
                int status = data[0] & 0xFF;
                try {
                    result.put("status", status);
                    switch (status) {
                        case 0:
                            result.put("describe", "Successful");
                            break;
                        case 1:
                            result.put("describe", "Fail");
                            break;
                        case 2:
                            result.put("describe", "Fail,User does not exist");
                            break;
                    }
                    resultReporter.onAction(accessoryName, deviceType, "action_delete_history_data", result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x33:
                handleAnonymousCount(data);
                break;
            case 0x34:
                handleAnonymousData(data);
                break;
            case 0x35:
                JSONObject res = new JSONObject();
                int resStatus = data[0] & 0xFF;
                try {
                    res.put("status", resStatus);
                    switch (resStatus) {
                        case 0:
                            res.put("describe", "Successful");
                            break;
                        case 1:
                            res.put("describe", "Fail");
                            break;
                    }
                    resultReporter.onAction(accessoryName, deviceType, "action_delete_anonymous_data", res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x40:
                JSONObject weightRes = new JSONObject();
                // A live weight in hundredths, reported as a double: 0x1D 0x4C gives 75.0.
                double weight = ((data[0] & 0xFF) * 256 + (data[1] & 0xFF)) / 100.0;
                try {
                    weightRes.put("weight", weight);
                    resultReporter.onAction(accessoryName, deviceType, "action_online_real_time_weight", weightRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x41:
                JSONObject onlineRes = new JSONObject();
                int onlineStatus = data[0] & 0xFF;
                // The raw value in hundredths is used for the data id, but it is divided by 100
                // for the reported weight. The id uses the current time in seconds, because this
                // packet carries no measure time.
                int onlineWeight = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);
                try {
                    String simpleDataID = ByteUtils2.computeSignatureFloat(accessoryName, "" + onlineWeight, ByteUtils2.currentTimeSeconds());
                    onlineRes.put("dataID", simpleDataID);
                    onlineRes.put("status", onlineStatus);
                    onlineRes.put("weight", onlineWeight / 100.0);
                    resultReporter.onAction(accessoryName, deviceType, "action_online_result", onlineRes.toString());
                    // The result is also reported to the shared MeasureManager, with 1 and the
                    // device identity.
                    MeasureManager.getInstance().onMeasureResult(1, null, deviceType, accessoryName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendAck(0x41);
                break;
            case 0x42:
                try {
                    JSONObject bodyFatRes = new JSONObject();
                    int bodyFatStatus = data[0] & 0xFF;
                    bodyFatRes.put("status", bodyFatStatus);
                    switch (bodyFatStatus) {
                        case 0:
                            bodyFatRes.put("describe", "Measure Successful");
                            break;
                        case 1:
                            bodyFatRes.put("describe", "Measure Fail");
                            break;
                        case 2:
                            bodyFatRes.put("describe", "Can't measure body fat");
                            break;
                    }
                    // Byte 0 is a status and the rest is a measurement block in the
                    // parseMeasurement layout, so the block is copied without the status byte
                    // before parsing.
                    byte[] bodyFatData = new byte[data.length - 1];
                    System.arraycopy(data, 1, bodyFatData, 0, data.length - 1);
                    JSONObject bodyFatObj = (JSONObject) parseMeasurement(bodyFatData);
                    bodyFatRes.put("data_body_fat_result", bodyFatObj);
                    resultReporter.onAction(accessoryName, deviceType, "action_body_fat_result", bodyFatRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendAck(0x42);
                break;
            case 0x43:
                JSONObject startRes = new JSONObject();
                int startStatus = data[0] & 0xFF;
                try {
                    startRes.put("status", startStatus);
                    switch (startStatus) {
                        case 0:
                            startRes.put("describe", "Successful");
                            break;
                        case 1:
                            startRes.put("describe", "Fail");
                            break;
                    }
                    resultReporter.onAction(accessoryName, deviceType, "action_start_heartrate_measure", startRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x44:
                JSONObject stopRes = new JSONObject();
                int stopStatus = data[0] & 0xFF;
                try {
                    stopRes.put("status", stopStatus);
                    switch (stopStatus) {
                        case 0:
                            stopRes.put("describe", "Successful");
                            break;
                        case 1:
                            stopRes.put("describe", "Fail");
                            break;
                    }
                    resultReporter.onAction(accessoryName, deviceType, "action_stop_heartrate_measure", stopRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x45:
                handleStopHeartrate(data);
                sendAck(0x45);
                break;
            case 0x46:
                handleHeartrateRealtime(data);
                break;
            case 0x47:
                handleHeartrateStatus(data);
                sendAck(0x47);
                break;
            case 0x48:
                sendAck(0x48);
                break;
            case 0x50:
                sendAck(0x50);
                JSONObject errorRes = new JSONObject();
                int errorCode = data[0] & 0xFF;
                try {
                    errorRes.put("error_num", errorCode);
                    resultReporter.onAction(accessoryName, deviceType, "action_error", errorRes.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x60:
                resultReporter.onAction(accessoryName, deviceType, "action_restore_factory_settings", null);
                break;
            case 0xFB: {
                // Step two of the handshake: the challenge in this packet is turned into a
                // response, and a new timeout is armed that waits for 0xFD or 0xFE.
                byte[] challengeRes = buildAuthResponsePacket(data, deviceType, (byte) 0xA9);
                startTimeout(0xFC, 4000L, 0xFD, 0xFE);
                transport.send(accessoryName, challengeRes);
                break;
            }
            case 0xFD:
                // Step three when the device accepts: the auth result is reported to the device
                // callback.
                callback.onAuthResult(accessoryName, deviceType, 1, 0, null);
                break;
            case 0xFE:
                // When the device rejects the handshake, the connection is dropped and an
                // analytics event is logged.
                connection.disconnect();
                trackEvent(1011, "FE", "certification");
                break;
        }
    }

    @Override
    public void onNotify(String str, byte[] data) {

    }
}
