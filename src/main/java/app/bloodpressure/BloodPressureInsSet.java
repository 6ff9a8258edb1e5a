/*
 * Translates a blood-pressure monitor's command packets into JSON reports. onNewData receives each
 * packet with its command id, records the id on the protocol callback, and dispatches to a handler
 * that decodes fixed byte positions and passes a JSON string with an action name to messageSender.
 * Offline history spans several calls: a count packet (0x40) starts a request, each history packet
 * (0x46 or 0x4A) is appended to pendingData and prompts the next request until its second byte is
 * zero, and the buffered bytes are then parsed as 11-byte or 10-byte records depending on
 * appPackage.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import app.measure.MeasureManager;
import app.util.ByteUtils2;
import app.util.Crypto;
import app.util.LogHelper;

public class BloodPressureInsSet extends BaseDevice {
    private static final String TAG = "a";
    /**
     * Same object handed to the superclass; used here to record each incoming command id and to
     * arm the response wait before an offline-data request.
     */
    private DeviceProtocol callback;
    /**
     * History payload bytes accumulated across receiveHistoryPacket calls; null between transfers
     * and reset to null after each parse.
     */
    private byte[] pendingData;

    public BloodPressureInsSet(Context context, Connection connection, String appPackage, String deviceId, String userId, ActionSink messageSender, DeviceCallback deviceCallback, boolean offlineSupported, DeviceProtocol callback) {
        super(context, connection, appPackage, deviceId, userId, messageSender, deviceCallback, offlineSupported, callback);
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "A1InSet_KN550BT——Constructor", appPackage, deviceId, userId);
        this.callback = callback;
    }
    /**
     * Decodes 11-byte records: bytes 0-5 are year, month, day, hour, minute and second, bytes 6-7
     * feed sys and dia, byte 8 is pulse, byte 9 the scheme id and byte 10 flag bits. It reads from
     * pendingData and uses data only for the record count, so it must run before pendingData is
     * cleared.
     */
    private void parseHistoryFull(byte[] data) {
        JSONArray history = new JSONArray();
        // Integer division drops a trailing partial record, e.g. 25 bytes give 2 records and the
        // last 3 bytes are ignored.
        int count = data.length / 11;
        for (int i = 0; i < count; i++) {
            int off = i * 11;
            int yy = pendingData[off] & 0xFF;
            int MM = pendingData[off + 1] & 0xFF;
            int dd = pendingData[off + 2] & 0xFF;
            int hh = pendingData[off + 3] & 0xFF;
            int mm = pendingData[off + 4] & 0xFF;
            int ss = pendingData[off + 5] & 0xFF;
            // The year is appended unpadded after "20", so yy 24, month 3, day 5 and 8:07:09 give
            // "2024-03-05 08:07:09".
            String date = "20" + yy + "-" + String.format(Locale.US, "%02d", MM) + "-"
                    + String.format(Locale.US, "%02d", dd) + " "
                    + String.format(Locale.US, "%02d", hh) + ":"
                    + String.format(Locale.US, "%02d", mm) + ":"
                    + String.format(Locale.US, "%02d", ss);
            // sys is the sum of bytes 6 and 7 while dia is byte 7 alone, e.g. bytes 45 and 80 give
            // sys 125 and dia 80.
            int sys = (pendingData[off + 6] & 0xFF) + (pendingData[off + 7] & 0xFF);
            int dia = pendingData[off + 7] & 0xFF;
            int pulse = pendingData[off + 8] & 0xFF;
            int protocolVersion = pendingData[off + 9] & 0xFF;
            // Bit 0x80 of byte 10 marks an irregular pulse and bit 0x10 body motion.
            boolean isIrregular = (pendingData[off + 10] & 0x80) != 0;
            boolean isBodyMotion = (pendingData[off + 10] & 0x10) != 0;
            // The dataID is derived from the device id, the text of sys+pulse and the timestamp
            // parsed from the date string built above.
            String dataId = Crypto.digest(ByteUtils2.buildKeySuffixed(super.deviceId, "" + (sys + pulse), ByteUtils2.parseTimestampOrZero(date)));
            // Each record's time is passed to the measure manager before its JSON entry is built.
            MeasureManager.getInstance().saveMeasureTime(2, date, super.userId, super.deviceId);
            JSONObject entry = new JSONObject();
            try {
                entry.put("time", date);
                entry.put("sys", sys);
                entry.put("dia", dia);
                entry.put("heartRate", pulse);
                entry.put("scheme_id", protocolVersion);
                entry.put("arrhythmia", isIrregular);
                entry.put("body_movement", isBodyMotion);
                entry.put("dataID", dataId);

                // The firmware version is looked up for every record; only a version above 2.0.0
                // (compareVersion returns 1) adds bit 0x01 of byte 10 as time_calibration.
                int version = compareVersion(DeviceRegistry.getInstance().getDeviceInfo(super.deviceId).getFirmwareVersion(), 200);
                if (version == 1) {
                    boolean timeCalibrationMode = (pendingData[off + 10] & 0x01) != 0;
                    entry.put("time_calibration", timeCalibrationMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            history.put(entry);
        }
        JSONObject response = new JSONObject();
        try {
            response.put("data", history);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All records go out in one historicaldata_bp report under "data"; with zero records the
        // array is empty but still sent.
        messageSender.report(super.deviceId, super.userId, "historicaldata_bp", response.toString());
    }

    /**
     * Reports the first byte as the error code together with describeError's text, with the user
     * id under the "type" key. Null or empty input sends nothing.
     */
    private void sendErrorInfo(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        int errorCode = data[0] & 0xFF;
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", super.userId);
            obj.put("error", errorCode);
            obj.put("description", describeError(errorCode));
            messageSender.report(super.deviceId, super.userId, "error_bp", obj.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void sendConfigStatus(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        // Bit 0 of the first byte is backlight on and bit 1 clock display on; e.g. 0x03 reports
        // both true, 0x02 only the clock.
        boolean backlightOn = (data[0] & 1) != 0;
        boolean clockOn = (data[0] & 2) != 0;
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_backLight_on_bp", backlightOn);
            obj.put("is_clock_on_bp", clockOn);
            messageSender.report(super.deviceId, super.userId, "action_show_config", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs six bytes for year, month, day, hour, minute and second, each padded to two digits, so
     * 24, 1, 2, 3, 4, 5 becomes "2024-01-02 03:04:05". Shorter input sends nothing.
     */
    private void sendTime(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        int year = data[0] & 0xFF;
        int month = data[1] & 0xFF;
        int day = data[2] & 0xFF;
        int hour = data[3] & 0xFF;
        int minute = data[4] & 0xFF;
        int second = data[5] & 0xFF;
        JSONObject obj = new JSONObject();
        try {
            String timeString = "20" + String.format(Locale.US, "%02d", year) + "-"
                    + String.format(Locale.US, "%02d", month) + "-"
                    + String.format(Locale.US, "%02d", day) + " "
                    + String.format(Locale.US, "%02d", hour) + ":"
                    + String.format(Locale.US, "%02d", minute) + ":"
                    + String.format(Locale.US, "%02d", second);
            obj.put("date", timeString);
            messageSender.report(super.deviceId, super.userId, "action_get_time", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first single-digit x.y.z in version, weights it as x*100+y*10+z and returns -1, 0
     * or 1 against threshold; e.g. "V2.0.1" gives 201, which returns 1 against 200. A string
     * without that pattern returns -1, the same as an older version.
     */
    private int compareVersion(String version, int threshold) {
        Pattern pattern = Pattern.compile("\\d\\.\\d\\.\\d");
        Matcher matcher = pattern.matcher(version);
        if (!matcher.find()) {
            return -1;
        }
        String[] parts = matcher.group().split("\\.");
        int val = Integer.parseInt(parts[0]) * 100 + Integer.parseInt(parts[1]) * 10 + Integer.parseInt(parts[2]);
        if (val < threshold) return -1;
        if (val == threshold) return 0;
        return 1;
    }

    /**
     * Sends the five-byte 0xA1 0x4A request for the next offline block, arming the callback's 4000
     * ms response wait before the command goes out; 74 and 56 equal 0x4A and 0x38, the ids
     * onNewData handles as history packet and error.
     */
    private void requestOfflineData() {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "getOfflineData_new");
        byte[] command = new byte[]{(byte) 0xA1, (byte) 0x4A, offlineCode, (byte) 0, (byte) 0};
        callback.waitForResponse(74, 4000L, 74, 56);
        commandSender.send(super.deviceId, command);
    }

    private void sendBattery(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        int battery = data[0] & 0xFF;
        // Zero or anything above 100 is reported as 100, e.g. 0 or 150 become 100, while 1 to 100
        // pass through unchanged.
        if (battery <= 0 || battery > 100) {
            battery = 100;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("battery", battery);
            messageSender.report(super.deviceId, super.userId, "battery_bp", obj.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * Short form used when appPackage is not the package checked in onNewData; needs seven bytes
     * but reads only bytes 1 and 6. Shorter or null input sends nothing.
     */
    private void sendFunctionInfo(byte[] data) {
        if (data != null && data.length >= 7) {
            // Feature flags in byte 1
            boolean upAirMeasureFlg = (data[1] & 0x01) != 0;
            boolean armMeasureFlg = (data[1] & 0x02) != 0;
            boolean haveAngleSensor = (data[1] & 0x04) != 0;
            boolean haveOffline = (data[1] & 0x10) != 0;
            boolean haveHSD = (data[1] & 0x40) != 0;

            // Feature flags in byte 6, bits 0-2
            boolean haveAngleSet = (data[6] & 0x01) != 0;
            boolean mutableUpload = (data[6] & 0x02) != 0;
            boolean selfUpdate = (data[6] & 0x04) != 0;

            JSONObject obj = new JSONObject();
            try {
                obj.put("upAirMeasureFlg", upAirMeasureFlg);
                obj.put("armMeasureFlg", armMeasureFlg);
                obj.put("haveAngleSensor", haveAngleSensor);
                obj.put("haveOffline", haveOffline);
                obj.put("haveHSD", haveHSD);
                obj.put("haveAngleSet", haveAngleSet);
                obj.put("mutableUpload", mutableUpload);
                obj.put("selfUpdate", selfUpdate);

                messageSender.report(super.deviceId, super.userId, "function_info_bp", obj.toString());
            } catch (JSONException e) {
                LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }
        }
    }

    /**
     * Extended form for the checked package; needs nine bytes and adds operating state,
     * repeat-measure, memory, unit and display-setting flags to the short form's fields.
     */
    private void sendFunctionInfoExtended(byte[] data) {
        if (data != null && data.length >= 9) {
            int operatingState = data[0] & 0xFF;            // operating state
            boolean upAirMeasureFlg = (data[1] & 0x01) != 0;
            boolean armMeasureFlg = (data[1] & 0x02) != 0;
            boolean haveAngleSensor = (data[1] & 0x04) != 0;
            boolean repeatedlyMeasure = (data[1] & 0x80) != 0;
            boolean haveOffline = (data[1] & 0x10) != 0;
            boolean haveHSD = (data[1] & 0x40) != 0;

            int memoryGroup = data[2] & 0xFF;
            // Capacity is byte 7 times 256 plus unsigned byte 3, e.g. 1 and 0x2C give 300; byte 7
            // enters as a signed byte.
            int maxMemoryCapacity = ((data[7] * 256) + (data[3] & 0xFF));

            boolean showUnitSetting = (data[4] & 0x10) != 0;
            // The unit is reported as 1 when bit 0x20 of byte 4 is set, otherwise 0.
            int showUnit = (data[4] & 0x20) != 0 ? 1 : 0;

            boolean haveAngleSet = (data[6] & 0x01) != 0;
            boolean mutableUpload = (data[6] & 0x02) != 0;
            boolean selfUpdate = (data[6] & 0x04) != 0;

            boolean haveBackLightSetting = (data[8] & 0x01) != 0;
            boolean haveClockShowSetting = (data[8] & 0x02) != 0;

            JSONObject obj = new JSONObject();
            try {
                obj.put("function_operating_state", operatingState);
                obj.put("upAirMeasureFlg", upAirMeasureFlg);
                obj.put("armMeasureFlg", armMeasureFlg);
                obj.put("haveAngleSensor", haveAngleSensor);
                obj.put("function_have_repeatedly_measure", repeatedlyMeasure);
                obj.put("haveOffline", haveOffline);
                obj.put("haveHSD", haveHSD);

                obj.put("function_memory_group", memoryGroup);
                obj.put("function_max_memory_capacity", maxMemoryCapacity);

                obj.put("function_have_show_unit_setting", showUnitSetting);
                obj.put("function_show_unit", showUnit);

                obj.put("haveAngleSet", haveAngleSet);
                obj.put("mutableUpload", mutableUpload);
                obj.put("selfUpdate", selfUpdate);

                obj.put("function_have_backLight_setting", haveBackLightSetting);
                obj.put("function_have_clockShow_setting", haveClockShowSetting);

                messageSender.report(super.deviceId, super.userId, "function_info_bp", obj.toString());
            } catch (JSONException e) {
                LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }
        }
    }

    /**
     * The second byte is the stored record count. A zero count with offline support reports an
     * empty historicaldata_bp object; without offline support the count, zero or not, is reported
     * under "offlinenum"; a non-zero count with support starts the request cycle.
     */
    private void handleOfflineNum(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        int offlineNum = data[1] & 0xFF;
        JSONObject obj = new JSONObject();
        if (offlineNum == 0 && super.offlineSupported) {
            messageSender.report(super.deviceId, super.userId, "historicaldata_bp", obj.toString());
        } else if (offlineNum == 0 || !super.offlineSupported) {
            if (!super.offlineSupported) {
                try {
                    obj.put("offlinenum", offlineNum);
                    messageSender.report(super.deviceId, super.userId, "offlinenum", obj.toString());
                } catch (JSONException e) {
                    LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
            }
        } else {
            // The checked package uses the 0x4A request; any other package uses
            // requestLegacyOfflineData.
            if ("com.jiuan.BPAV21".equals(super.appPackage)) {
                requestOfflineData();
            } else {
                requestLegacyOfflineData();
            }
        }
    }

    /**
     * Each packet's bytes from index 2 are appended to pendingData; a nonzero second byte asks for
     * the next packet and zero ends the transfer. Packets shorter than two bytes are ignored.
     */
    private void receiveHistoryPacket(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        byte[] key = ByteUtils2.subBytes(2, data.length - 1, data);
        this.pendingData = ByteUtils2.concatBytes(this.pendingData, key);
        // On the last packet the buffer is parsed by package and cleared so the next transfer
        // starts empty; then firmware below 2.0.1, or a version with no x.y.z pattern, calls
        // finishHistoryTransfer.
        if (data[1] == 0) {
            if (this.pendingData != null) {
                if ("com.jiuan.BPAV21".equals(super.appPackage)) {
                    parseHistoryFull(this.pendingData);
                } else {
                    parseHistoryShort(this.pendingData);
                }
                this.pendingData = null;
            }
            int version = compareVersion(DeviceRegistry.getInstance().getDeviceInfo(super.deviceId).getFirmwareVersion(), 201);
            if (version == -1) {
                finishHistoryTransfer();
            }
        } else {
            if ("com.jiuan.BPAV21".equals(super.appPackage)) {
                requestOfflineData();
            } else {
                requestLegacyOfflineData();
            }
        }
    }

    /**
     * Decodes 10-byte records at minute resolution: bytes 0-4 are year, month, day, hour and
     * minute, bytes 5-6 feed sys and dia, byte 7 is pulse. Like parseHistoryFull it reads
     * pendingData and uses data only for the count.
     */
    private void parseHistoryShort(byte[] data) {
        JSONArray historyArray = new JSONArray();
        int count = data.length / 10;
        for (int i = 0; i < count; i++) {
            int offset = i * 10;
            // The top bit is masked off because it carries a flag, e.g. 0x98 gives year 24 with
            // irregular pulse true.
            int yy = pendingData[offset] & 0x7F;  // Remove the MSB bit
            int MM = pendingData[offset + 1] & 0x7F;
            int dd = pendingData[offset + 2] & 0xFF;
            int hh = pendingData[offset + 3] & 0xFF;
            int mm = pendingData[offset + 4] & 0xFF;

            // Seconds are fixed at ":00" because these records carry no seconds byte.
            String date = "20" + yy + "-" + String.format(Locale.US, "%02d", MM) + "-"
                    + String.format(Locale.US, "%02d", dd) + " "
                    + String.format(Locale.US, "%02d", hh) + ":"
                    + String.format(Locale.US, "%02d", mm) + ":00";

            int sys = (pendingData[offset + 5] & 0xFF) + (pendingData[offset + 6] & 0xFF);
            int dia = pendingData[offset + 6] & 0xFF;
            int pulse = pendingData[offset + 7] & 0xFF;

            // Flags carried in the MSB of the year and month bytes
            boolean isIrregularPulse = (pendingData[offset] & 0x80) != 0;
            boolean isCuffMovement = (pendingData[offset + 1] & 0x80) != 0;

            // Generate dataID
            String rawData = "" + (sys + pulse);
            long timeMillis = ByteUtils2.parseTimestampOrZero(date);
            String md5Input = ByteUtils2.buildKeySuffixed(super.deviceId, rawData, timeMillis);
            String md5Hash = Crypto.digest(md5Input);

            MeasureManager.getInstance().saveMeasureTime(2, date, super.userId, super.deviceId);

            JSONObject entry = new JSONObject();
            try {
                entry.put("time", date);
                entry.put("sys", sys);
                entry.put("dia", dia);
                entry.put("heartRate", pulse);
                entry.put("arrhythmia", isIrregularPulse);
                entry.put("hsd", isCuffMovement);
                entry.put("dataID", md5Hash);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            historyArray.put(entry);
        }

        // Prepare final response JSON object
        JSONObject historyObject = new JSONObject();
        try {
            historyObject.put("data", historyArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Report data
        messageSender.report(super.deviceId, super.userId, "historicaldata_bp", historyObject.toString());
    }

    // Handle new data dispatch
    @Override
    public void onNewData(int commandId, int length, byte[] data) {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.DEBUG, "haveNewData",
                String.format("0x%02X", commandId), length, ByteUtils2.bytesToHex(data));
        // Every id is recorded before dispatch, including ids later passed to the superclass.
        callback.recordCommand(commandId);

        switch (commandId) {
            case 0x20:
                sendBattery(data);
                break;
            case 0x21:
                // Function info based on package
                if ("com.jiuan.BPAV21".equals(super.appPackage)) {
                    sendFunctionInfoExtended(data);
                } else {
                    sendFunctionInfo(data);
                }
                break;
            case 0x38:
                // Error info
                sendErrorInfo(data);
                break;
            case 0x40:
                // Handle offline number
                handleOfflineNum(data);
                break;
            case 0x46:
            // Both ids carry history packets and go through the same accumulation.
            case 0x4A:
                // History data receiving
                receiveHistoryPacket(data);
                break;
            case 0x47:
                // Historical over
                messageSender.report(super.deviceId, super.userId, "get_historical_over_bp", null);
                break;
            case 0x60:
                // Config status
                sendConfigStatus(data);
                break;
            case 0x61:
                // Success status display
                messageSender.report(super.deviceId, super.userId, "action_set_status_display_success", null);
                break;
            case 0x62:
                // Time info
                sendTime(data);
                break;
            default:
                // Ids not listed above go to the superclass handler.
                super.onNewData(commandId, length, data);
                break;
        }
    }
}
