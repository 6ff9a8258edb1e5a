/*
 * Turns responses from a Bluetooth LE wearable into JSON strings and hands each one to the
 * listener's onAction with the device address and an action name. attach must run first: it stores
 * the connection, routes GATT events into a PacketWriter and sends a handshake that waits for
 * command 0xfb. Incoming bytes go from gattCallback to packetWriter.receive, which calls back into
 * handlePacket with a command number and payload. History reads (daily, step, sleep, heart rate,
 * blood oxygen) arrive as numbered pages that are queued per type; the next page is requested
 * until the device clears its more-data flag, then the whole queue is parsed. Activity reads first
 * collect 7-byte headers with command 0x25, then fetch each header's body with 0x26 and parse
 * everything once no headers are left.
 */
package am6;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ble.BleConfig;
import app.callback.DataCallback;
import app.callback3.GattDataListener;
import transport.PacketWriter;
import app.util.ByteUtils2;
import app.util.LogHelper;

/**
 * Each request built here starts with getHeaderByte() followed by the same command number its
 * reply arrives under, for example 0x20 (32) for daily data.
 */
public class Am6Protocol extends BaseDevice {
    private static final String TAG = "b";
    /**
     * Connects BLE events to packetWriter, which attach creates, so no GATT listener is installed
     * before attach runs.
     */
    private final GattDataListener gattCallback = new GattDataListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            packetWriter.sendNext();
        }

        @Override
        public void onDataReceived(byte[] data) {
            packetWriter.receive(data);
        }
    };

    /**
     * Called by PacketWriter once it has a full command and payload; every reply, including auth
     * replies, goes through handlePacket.
     */
    private final DataCallback packetCallback = (command, data) -> handlePacket(command, data);

    /**
     * Device state fields are public and are only set when a 0x11 reply arrives; before that they
     * keep their Java defaults (0 or null).
     */
    public int batteryLevel;
    public String hardwareVersion;
    public String sdkVersion;
    public String firmwareVersion;
    public int bindStatus;
    public int chargeStatus;

    /**
     * Set in attach; handlePacket reads its address for every onAction call, so replies must not
     * be handled before attach.
     */
    private BleConfig connection;
    private ActionCallback listener;

    /**
     * Collects the payload pieces of the activity currently being fetched with 0x26; it is copied
     * out and reset to empty when the last piece arrives.
     */
    private byte[] pendingData = new byte[0];
    /**
     * One byte queue per history type; pages are appended in arrival order and the parse methods
     * read them from the front.
     */
    private Queue<Byte> dailyDataBuffer;
    private Queue<Byte> stepDataBuffer;
    private Queue<Byte> sleepDataBuffer;
    private Queue<Byte> heartRateBuffer;
    private Queue<Byte> bloodOxygenBuffer;

    /**
     * Created on the first page of a sync and replaced with a new array after the result is
     * reported, so each finished sync starts from an empty list.
     */
    private JSONArray dailyDataJson;
    private JSONArray stepDataJson;
    private JSONArray sleepDataJson;
    private JSONArray heartRateDataJson;
    private JSONArray bloodOxygenList;

    /**
     * Holds the 7-byte activity headers from the 0x25 list that have not been fetched yet; each is
     * taken out once, when its fetch begins.
     */
    private Queue<byte[]> activityQueue;
    /**
     * Parallel lists filled by 0x26 replies; the header list gets one entry per finished activity,
     * while a body lands in the point list or the report list depending on the low two bits of
     * header byte 6.
     */
    private List<byte[]> activityHeaders;
    private List<byte[]> activityPointPackets;
    private List<byte[]> activityReportPackets;

    /**
     * Allocates every queue and list up front; the JSON arrays stay null until their first packet
     * arrives, and connection stays null until attach.
     */
    public Am6Protocol(ActionCallback listener){
        this.listener = listener;
        dailyDataBuffer = new LinkedList<>();
        stepDataBuffer = new LinkedList<>();
        sleepDataBuffer = new LinkedList<>();
        heartRateBuffer = new LinkedList<>();
        bloodOxygenBuffer = new LinkedList<>();
        activityQueue = new LinkedList<>();
        activityHeaders = new ArrayList<>();
        activityPointPackets = new ArrayList<>();
        activityReportPackets = new ArrayList<>();
    }
    /**
     * Builds one JSON object per activity by pairing the i-th header, i-th point packet and i-th
     * report packet; only type-3 activities get point and report details, the others carry only
     * their date.
     */
    private void parseActivityData(JSONArray jSONArray) {
        try {
            // Stops at the shortest of the three lists, so a header with no matching point or
            // report packet at its index produces no entry.
            for (int i = 0; i < this.activityReportPackets.size() && i < this.activityPointPackets.size() && i < this.activityHeaders.size(); i++) {
                JSONObject jSONObject = new JSONObject();
                // The object is added before it is filled; JSONArray keeps the reference, so keys
                // put afterwards still appear, including when the report step below is skipped
                // with continue.
                jSONArray.put(jSONObject);
                byte[] header = this.activityHeaders.get(i);
                byte[] report = this.activityReportPackets.get(i);
                byte[] points = this.activityPointPackets.get(i);
                StringBuilder sb = new StringBuilder();
                // Header bytes 0 to 3 form a little-endian packed date that formatDate turns into
                // text.
                sb.append(formatDate((header[0] & 0xff) + ((header[1] & 0xff) << 8) + ((header[2] & 0xff) << 16) + ((header[3] & 0xff) << 24)));
                sb.append("");
                jSONObject.put("am6_getActivityData_date", sb.toString());
                // Takes bits 2 to 6 of header byte 6; the low two bits of the same byte were used
                // in handlePacket to decide which list the body went to.
                int activityType = (header[6] >> 2) & 31;
                if (activityType == 3) {
                    JSONArray pointList = new JSONArray();
                    // Point data starts at byte 10 of the stored packet; the first ten bytes are
                    // not read here.
                    int pos = 10;
                    // Each block needs at least its 8-byte count and date; the loop ends when
                    // fewer than 8 bytes remain, and pos only ever grows, so it always ends.
                    while (pos + 8 <= points.length) {
                        // Each point block: 4-byte count, 4-byte date, then count entries of 5 bytes
                        int count = (points[pos] & 0xff) + ((points[pos + 1] & 0xff) << 8) + ((points[pos + 2] & 0xff) << 16) + ((points[pos + 3] & 0xff) << 24);
                        String pointDate = formatDate((points[pos + 4] & 0xff) + ((points[pos + 5] & 0xff) << 8) + ((points[pos + 6] & 0xff) << 16) + ((points[pos + 7] & 0xff) << 24));
                        int offset = pos + 8;
                        // Clamps the count to the whole 5-byte entries actually present; for
                        // example a 40-byte packet with pos 10 gives offset 18 and (40 - 18) / 5 =
                        // 4, so a count of 100 or a negative count becomes 4.
                        int available = (points.length - offset) / 5;
                        if (count < 0 || count > available) {
                            count = available;
                        }
                        ArrayList calories = new ArrayList();
                        ArrayList steps = new ArrayList();
                        ArrayList heartRates = new ArrayList();
                        ArrayList distances = new ArrayList();
                        for (int k = 0; k < count; k++) {
                            calories.add(Integer.valueOf(points[offset] & 0xff));
                            steps.add(Integer.valueOf(points[offset + 1] & 0xff));
                            heartRates.add(Integer.valueOf(points[offset + 2] & 0xff));
                            // Distance is two little-endian bytes divided by 10 with integer
                            // division, so raw 1234 becomes 123 and anything below 10 becomes 0.
                            distances.add(Integer.valueOf(((points[offset + 3] & 0xff) + ((points[offset + 4] & 0xff) << 8)) / 10));
                            offset += 5;
                        }
                        JSONObject point = new JSONObject();
                        point.put("am6_getActivityDataPoint_calorie", calories);
                        point.put("am6_getActivityDataPoint_step", steps);
                        point.put("am6_getActivityDataPoint_heartRate", heartRates);
                        point.put("am6_getActivityDataPoint_distance", distances);
                        point.put("am6_getActivityDataPoint_Date", pointDate);
                        pointList.put(point);
                        // The next block starts right after the entries just read, so a count of 0
                        // moves pos on by exactly the 8 header bytes.
                        pos = offset;
                    }
                    jSONObject.put("am6_getActivityData_point", pointList);
                    // The report is read up to byte 73, so shorter reports are skipped and the
                    // activity keeps only its date and point list.
                    if (report.length < 74) {
                        continue;
                    }
                    // Report fields are little-endian; 4-byte values are built with + and shifts,
                    // so a top byte of 0x80 or more gives a negative int.
                    String startDate = formatDate((report[11] & 0xff) + ((report[12] & 0xff) << 8) + ((report[13] & 0xff) << 16) + ((report[14] & 0xff) << 24));
                    String endDate = formatDate((report[15] & 0xff) + ((report[16] & 0xff) << 8) + ((report[17] & 0xff) << 16) + ((report[18] & 0xff) << 24));
                    int totalTime = (report[19] & 0xff) + ((report[20] & 0xff) << 8) + ((report[21] & 0xff) << 16) + ((report[22] & 0xff) << 24);
                    int totalDistance = (report[23] & 0xff) + ((report[24] & 0xff) << 8) + ((report[25] & 0xff) << 16) + ((report[26] & 0xff) << 24);
                    int totalCalorie = (report[27] & 0xff) + ((report[28] & 0xff) << 8);
                    int maxPace = (report[29] & 0xff) + ((report[30] & 0xff) << 8) + ((report[31] & 0xff) << 16) + ((report[32] & 0xff) << 24);
                    int minPace = (report[33] & 0xff) + ((report[34] & 0xff) << 8) + ((report[35] & 0xff) << 16) + ((report[36] & 0xff) << 24);
                    int totalStep = (report[37] & 0xff) + ((report[38] & 0xff) << 8) + ((report[39] & 0xff) << 16) + ((report[40] & 0xff) << 24);
                    JSONObject reportJson = new JSONObject();
                    reportJson.put("am6_getActivityData_startDate", startDate);
                    reportJson.put("am6_getActivityData_endDate", endDate);
                    reportJson.put("am6_getActivityData_totalTime", totalTime);
                    reportJson.put("am6_getActivityData_totalDistance", totalDistance);
                    reportJson.put("am6_getActivityData_totalCalorie", totalCalorie);
                    reportJson.put("am6_getActivityData_maxPace", maxPace);
                    reportJson.put("am6_getActivityData_minPace", minPace);
                    reportJson.put("am6_getActivityData_totalStep", totalStep);
                    reportJson.put("am6_getActivityData_maxStepFrequency", (report[41] & 0xff) + ((report[42] & 0xff) << 8));
                    reportJson.put("am6_getActivityData_aveHeartRate", report[43] & 0xff);
                    reportJson.put("am6_getActivityData_maxHeartRate", report[44] & 0xff);
                    reportJson.put("am6_getActivityData_minHeartRate", report[45] & 0xff);
                    reportJson.put("am6_getActivityData_trainingEffect", (report[46] & 0xff) + ((report[47] & 0xff) << 8) + ((report[48] & 0xff) << 16) + ((report[49] & 0xff) << 24));
                    reportJson.put("am6_getActivityData_maxOxygenUptake", report[50] & 0xff);
                    reportJson.put("am6_getActivityData_bodyEnergyCost", report[51] & 0xff);
                    reportJson.put("am6_getActivityData_estimatedRecoveryTime", (report[52] & 0xff) + ((report[53] & 0xff) << 8));
                    reportJson.put("am6_getActivityData_peakTime", (report[54] & 0xff) + ((report[55] & 0xff) << 8) + ((report[56] & 0xff) << 16) + ((report[57] & 0xff) << 24));
                    reportJson.put("am6_getActivityData_anaerobicTime", (report[58] & 0xff) + ((report[59] & 0xff) << 8) + ((report[60] & 0xff) << 16) + ((report[61] & 0xff) << 24));
                    reportJson.put("am6_getActivityData_cardioTime", (report[62] & 0xff) + ((report[63] & 0xff) << 8) + ((report[64] & 0xff) << 16) + ((report[65] & 0xff) << 24));
                    reportJson.put("am6_getActivityData_fatReductionTime", (report[66] & 0xff) + ((report[67] & 0xff) << 8) + ((report[68] & 0xff) << 16) + ((report[69] & 0xff) << 24));
                    reportJson.put("am6_getActivityData_warmUpTime", (report[70] & 0xff) + ((report[71] & 0xff) << 8) + ((report[72] & 0xff) << 16) + ((report[73] & 0xff) << 24));
                    jSONObject.put("am6_getActivityData_report", reportJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page getActivityList of the activity list; the cast keeps only the low 8 bits, so
     * 256 is sent as 0.
     */
    private void requestActivityList(int getActivityList){
        byte[] packet = new byte[]{getHeaderByte(), 37, (byte) getActivityList};
        sendPacket(packet);
    }

    // Packed date: year(6) month(4) day(5) hour(5) minute(6) second(6), year offset 2000
    private String formatDate(int date){
        // Decodes the same packed layout used by every date in this protocol and zero-pads each
        // field below 10; for example year bits 24, month 5, day 17, hour 8, minute 30, second 7
        // gives "2024-05-17 08:30:07".
        int value = date;
        // The shift is arithmetic, so the year field ranges from -32 to 31 and the result from
        // 1968 to 2031; a value of 0 gives "2000-00-00 00:00:00".
        int year = (value >> 26) + 2000;
        int month = (value >> 22) & 15;
        // Month is a 4-bit field (0 to 15) and is printed as it is, without range checks.
        String monthStr = month > 9 ? "" + month : "0" + month;
        int day = (value >> 17) & 31;
        String dayStr = day > 9 ? "" + day : "0" + day;
        int hour = (value >> 12) & 31;
        String hourStr = hour > 9 ? "" + hour : "0" + hour;
        int minute = (value >> 6) & 63;
        String minuteStr = minute > 9 ? "" + minute : "0" + minute;
        int second = value & 63;
        return year + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":" + (second > 9 ? "" + second : "0" + second);
    }

    /**
     * Sends command 28 (0x1c) with 0, the same command under which the device reports a
     * reject-call event.
     */
    private void rejectCall(){
        byte[] rejectCall = new byte[]{getHeaderByte(), 28, 0};
        sendPacket(rejectCall);
    }

    /**
     * Reads one byte from the head of a queue as 0 to 255; on an empty queue it returns 0 instead
     * of throwing, so parsers that read past the data get zeros.
     */
    private int pollByte(Queue<Byte> queue) {
        if (!queue.isEmpty()) {
            int tempb = queue.element().byteValue();
            queue.remove();
            return tempb & 0xff;
        }
        return 0;
    }

    /**
     * Dispatches on the command number from PacketWriter; commands not listed here only reach
     * onCommandReceived. Most branches index data directly, so a payload shorter than the offsets
     * a branch reads throws ArrayIndexOutOfBoundsException.
     */
    private void handlePacket(int command, byte[] data){
        // Runs before any branch, for every command, including ones with no branch below.
        onCommandReceived(command);
        String dataStr;
        if(command == 0x11){
            LogHelper.info(TAG, "Am6 set user info");
            // The device info payload needs at least 20 bytes: battery at 0, three 3-byte versions
            // at 7 to 15, bind state at 16 and charge state at 19.
            int batteryLevel = data[0] & 0xff;
            // Each version is three unsigned bytes joined with dots, for example bytes 1, 2, 3
            // give "1.2.3".
            String hardwareVersion = "" + (data[7] & 0xff) + "." + (data[8] & 0xff) + "" + "." + (data[9] & 0xff) + "";
            String sdkVersion = "" +  (data[10] & 0xff) + "." + (data[11] & 0xff) + "" + "." + (data[12] & 0xff) + "";
            String firmwareVersion = "" + (data[13] & 0xff) + "." + (data[14] & 0xff) + "" + "." + (data[15] & 0xff) + "";
            int isBind = data[16] & 0xff;
            int chargeStatus = data[19] & 0xff;

            // Stored in the public fields as well, so the values stay readable after the callback.
            this.batteryLevel = batteryLevel;
            this.hardwareVersion = hardwareVersion;
            this.sdkVersion = sdkVersion;
            this.firmwareVersion = firmwareVersion;
            this.bindStatus = isBind;
            this.chargeStatus = chargeStatus;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getDeviceInfo_battery", batteryLevel);
                dataBody.put("am6_getDeviceInfo_hardware_version", hardwareVersion);
                dataBody.put("am6_getDeviceInfo_sdk_version", sdkVersion);
                dataBody.put("am6_getDeviceInfo_firmware_version", firmwareVersion);
                dataBody.put("am6_getDeviceInfo_bind_status", isBind);
                dataBody.put("am6_getDeviceInfo_charge", chargeStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            listener.onAction(connection.getAddress(), "am6_action_getDeviceInfoAndSetTime", dataBody.toString());

        } else if(command == 0x12){
            LogHelper.info(TAG, "Am6 set user info");

            // Not masked, so a byte above 127 is reported as a negative number; the other branches
            // that read data[0] without & 0xff behave the same way.
            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setUser_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setUser", dataBody.toString());
        } else if(command == 0x14){
            LogHelper.info(TAG, "Am6 ble config update");
        } else if(command == 0x15){
            LogHelper.info(TAG, "Am6 set phone platform success");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_setPhonePlatform", dataStr);
        } else if(command == 0x18){
            LogHelper.info(TAG, "Am6 notify message");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_notifyMessage_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_notifyMessage", dataBody.toString());
        } else if(command == 0x1c){
            LogHelper.info(TAG, "Am6 reject call");
            // The device's reject-call event is answered by sending the same command back with 0
            // before the listener is told.
            rejectCall();
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_rejectCall", dataStr);
        } else if(command == 0x19){
            LogHelper.info(TAG, "Am6 find device");

            int status = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_findDevice_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_findDevice", dataBody.toString());
        } else if(command == 0x1a){
            LogHelper.info(TAG, "Am6 find phone");
            // Sends command 0x1a with 1 back to the device before reporting the status byte.
            findPhone();

            int status = data[0] & 0xff;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_findPhone_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_findPhone", dataBody.toString());
        } else if(command == 0x1b){
            LogHelper.info(TAG, "Am6 reboot device");
        } else if(command == 0x1d){
            LogHelper.info(TAG, "Am6 app exit background");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_appExitBackground", dataStr);
        } else if(command == 0x1e){
            LogHelper.info(TAG, "Am6 get time");
            // The time starts at byte 1; byte 0 is not read, and only the lowest bit of byte 5 is
            // kept as the time format.
            dataStr = formatDate((data[1] & 0xff) +  ((data[2] & 0xff) << 8) + ((data[3] & 0xff) << 16) + ((data[4] & 0xff) << 24));
            int timeFormat = data[5] & 1;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getTime_time_format", timeFormat);
                dataBody.put("am6_getTime_time", dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getTime", dataBody.toString());
        } else if(command == 0x20){
            LogHelper.info(TAG, "Am6 get daily data");
            // Each paged history branch follows the same steps: byte 0 is the more-data flag, byte
            // 1 the page number, and the slice ByteUtils2.copyOfRange returns from offset 3 is
            // appended to the type's queue.
            if (dailyDataJson == null) {
                dailyDataJson = new JSONArray();
            }
            int hasMoreData = data[0] & 0xff;
            int dataType = data[1] & 0xff;
            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);
            for (byte index : value) {
                dailyDataBuffer.offer(index);
            }
            // Only exactly 1 asks for another page; any other value ends the sync and parses what
            // has been queued.
            if (hasMoreData == 1) {
                // Asks for the page after the one just received, for example page 4 leads to a
                // request for 5; the request method casts to a byte, so 255 + 1 is sent as 0.
                requestDailyData(dataType + 1);
            } else {
                // Parsing reads the whole queue built up over all pages, so every page must have
                // arrived before this point.
                parseDailyData(dailyDataJson);
                listener.onAction(connection.getAddress(), "am6_action_getDailyData", dailyDataJson.toString());
                // Replaced only after the string was sent, so the next sync does not append to
                // this one's results.
                dailyDataJson = new JSONArray();
            }
        } else if(command == 0x21){
            LogHelper.info(TAG, "Am6 get step data");
            if (stepDataJson == null) {
                stepDataJson = new JSONArray();
            }
            int hasMoreData = data[0] & 0xff;
            int dataType = data[1] & 0xff;
            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);
            for (byte index : value) {
                stepDataBuffer.offer(index);
            }
            if (hasMoreData == 1) {
                requestStepData(dataType + 1);
            } else {
                // parseStepData reads only whole 148-byte records, so trailing bytes that don't
                // fill a record stay in stepDataBuffer.
                parseStepData(stepDataJson);
                listener.onAction(connection.getAddress(), "am6_action_getStepData", stepDataJson.toString());
                stepDataJson = new JSONArray();
            }
        } else if(command == 0x22){
            LogHelper.info(TAG, "Am6 get sleep data");
            if (sleepDataJson == null) {
                sleepDataJson = new JSONArray();
            }
            int hasMoreData = data[0] & 0xff;
            int dataType = data[1] & 0xff;
            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);
            for (byte index : value) {
                sleepDataBuffer.offer(index);
            }
            if (hasMoreData == 1) {
                requestSleepData(dataType + 1);
            } else {
                // parseSleepData keeps reading until the queue is empty, so the sleep buffer is
                // always drained here.
                parseSleepData(sleepDataJson);
                listener.onAction(connection.getAddress(), "am6_action_getSleepData", sleepDataJson.toString());
                sleepDataJson = new JSONArray();
            }
        } else if(command == 0x23){
            LogHelper.info(TAG, "Am6 get heart rate data");
            if (heartRateDataJson == null) {
                heartRateDataJson = new JSONArray();
            }
            int hasMoreData = data[0] & 0xff;
            int dataType = data[1] & 0xff;
            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);
            for (byte index : value) {
                heartRateBuffer.offer(index);
            }
            if (hasMoreData == 1) {
                requestHeartRateData(dataType + 1);
            } else {
                // Reads only whole 292-byte records; trailing bytes that don't fill a record stay
                // in heartRateBuffer.
                parseHeartRateData(heartRateDataJson);
                listener.onAction(connection.getAddress(), "am6_action_getHeartRateData", heartRateDataJson.toString());
                heartRateDataJson = new JSONArray();
            }
        } else if(command == 0x24){
            LogHelper.info(TAG, "Am6 get blood oxygen data");

            if (bloodOxygenList == null) {
                bloodOxygenList = new JSONArray();
            }
            int hasMoreData = data[0] & 0xff;
            int dataType = data[1] & 0xff;
            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);
            for (byte index : value) {
                bloodOxygenBuffer.offer(index);
            }

            if (hasMoreData == 1) {
                requestBloodOxygen(dataType + 1);
            } else {
                // Record count comes from the first two queued bytes rather than from the queue
                // size, so bytes beyond the stated count stay in the queue.
                parseBloodOxygenData(bloodOxygenList);
                listener.onAction(connection.getAddress(), "am6_action_getBloodOxygenData", bloodOxygenList.toString());
                bloodOxygenList = new JSONArray();
            }
        } else if(command == 0x25){
            LogHelper.info(TAG, "Am6 get activity list");

            // Here any nonzero flag means more pages follow, unlike the history branches, which
            // check for exactly 1.
            int hasMoreData = data[0] & 0xff;
            int dataLenItem = data[1] & 0xff;

            byte[] value = ByteUtils2.copyOfRange(data, 3, data.length - 3);

            int itemSize = 7; // 规定每项占7个字节
            // Whole 7-byte headers only; for example 23 bytes gives 3 headers and the last 2 bytes
            // are dropped.
            int totalItems = value.length / itemSize;
            byte[] item;
            for(int i = 0; i < totalItems; i++) {
                item = new byte[itemSize];
                int itemIndex = i * itemSize;
                item[0] = value[itemIndex];
                item[1] = value[itemIndex + 1];
                item[2] = value[itemIndex + 2];
                item[3] = value[itemIndex + 3];
                item[4] = value[itemIndex + 4];
                item[5] = value[itemIndex + 5];
                item[6] = value[itemIndex + 6];
                activityQueue.offer(item);
            }
            // Page number is byte 1; the next page is requested before any activity body is
            // fetched.
            if (hasMoreData != 0) {
                requestActivityList(dataLenItem + 1);
            } else {
                // Once the list is complete, the first queued header is fetched starting at page
                // 1; the 0x26 branch then works through the rest of the queue.
                if (activityQueue.size() != 0) {
                    sendActivityData(pollPacket(activityQueue), 1);
                } else {
                    // With no activities at all the listener still gets an answer: an empty JSON
                    // array.
                    JSONArray jSONArray = new JSONArray();
                    listener.onAction(connection.getAddress(), "am6_action_getActivityData", jSONArray.toString());
                }
            }
        } else if(command == 0x26){
            LogHelper.info(TAG, "Am6 get activity data");

            // Made for every 0x26 packet but only filled and sent after the last piece of the last
            // activity.
            JSONArray jSONArray = new JSONArray();
            // The first seven bytes echo the header that was requested; they are kept so the next
            // page or the stored entry refers to the same activity.
            byte[] header = {
                    data[0],
                    data[1],
                    data[2],
                    data[3],
                    data[4],
                    data[5],
                    data[6]
            };
            int hasMoreData = data[7] & 0xff;
            int dataLenItem = data[8] & 0xff;

            // Byte 7 is the more-data flag and byte 8 the page number; the body starts at offset
            // 10.
            byte[] value = ByteUtils2.copyOfRange(data, 10, data.length - 10);
            // Pages of one activity are joined in arrival order, so pages must arrive in sequence
            // for the body to come out right.
            pendingData = concat(pendingData, value);

            // Here only 0 means the activity is complete; any other value fetches the next page of
            // the same header.
            if ( hasMoreData == 0) {
                byte[] typePackege = new byte[pendingData.length];
                System.arraycopy(pendingData, 0, typePackege, 0, typePackege.length);
                // The header is recorded even when its body goes to neither list, so the header
                // list can grow longer than the other two.
                activityHeaders.add(header);
                // Low two bits 0 mark a point body and 1 a report body; 2 and 3 store nothing.
                int dataPointType = header[6] & 0xff;
                if ((dataPointType & 3) == 0) {
                    activityPointPackets.add(typePackege);
                } else if ((dataPointType & 3) == 1) {
                    activityReportPackets.add(typePackege);
                }

                // Reset before the next fetch so the next activity's pages don't get appended to
                // this one.
                pendingData = new byte[0];

                // An empty queue means this was the last activity, so every collected body is
                // parsed and reported together.
                if (activityQueue.size() == 0) {
                    // 解析数据
                    parseActivityData(jSONArray);
                    listener.onAction(connection.getAddress(), "am6_action_getActivityData", jSONArray.toString());
                    // Cleared after reporting so the next activity sync pairs its own entries from
                    // index 0.
                    activityHeaders.clear();
                    activityPointPackets.clear();
                    activityReportPackets.clear();
                } else {
                    // Moves on to the next queued header, again starting at page 1.
                    sendActivityData(pollPacket(activityQueue), 1);
                }
            } else {
                // Asks for the next page of the same activity by sending its header back with page
                // + 1.
                sendActivityData(header, dataLenItem + 1);
            }
        } else if(command == 0x27){
            LogHelper.info(TAG, "Am6 ready sync data");

            int status = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_readySyncData_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_readySyncData", dataBody.toString());
        } else if(command == 0x2e){
            LogHelper.info(TAG, "Am6 delete data");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_deleteData_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_deleteData", dataBody.toString());
        } else if(command == 0x2f){
            LogHelper.info(TAG, "Am6 request sync data");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_requestSyncData", dataStr);
        } else if(command == 0x52){
            LogHelper.info(TAG, "Am6 set target reminder");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setTargetReminder_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setTargetReminder", dataBody.toString());
        } else if(command == 0x53){
            LogHelper.info(TAG, "Am6 get target reminder");

            int result = data[0] & 0xff;
            int status = data[1] & 0xff;
            // Only status 3 counts as enabled; every other status is reported as false.
            int isEnable = status == 3 ? 1 : 0;
            // Calorie target is bytes 3 to 6 and step target bytes 7 to 10, both little-endian;
            // byte 2 is not read.
            int calorie = ((data[3] & 0xff) | ((data[4] & 0xff) << 8) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 24));
            int step = ((data[7] & 0xff) | ((data[8] & 0xff) << 8) | ((data[9] & 0xff) << 16) | ((data[10] & 0xff) << 24));

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getTargetReminder_result", result);
                dataBody.put("am6_getTargetReminder_enable", isEnable != 0);
                dataBody.put("am6_getTargetReminder_calorie", calorie);
                dataBody.put("am6_getTargetReminder_step", step);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getTargetReminder", dataBody.toString());
        } else if(command == 0x54){
            LogHelper.info(TAG, "Am6 set sedentary reminder");

            int result = data[0] & 0xff;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setSedentaryReminder_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setSedentaryReminder", dataBody.toString());
        } else if(command == 0x55){
            LogHelper.info(TAG, "Am6 get sedentary reminder");

            int result = data[0] & 0xff;
            int isEnable = data[1] & 0xff;

            // Start and end times use the formatDate bit layout, but only hour and minute are
            // kept.
            int start = (data[5] & 0xff) + ((data[6] & 0xff) << 8) + ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 24);
            int startHour = ((start >> 12) & 31);
            int startMinute = (start >> 6) & 63;
            // Converted to minutes after midnight, for example hour 22 and minute 30 give 1350.
            int startTime = startMinute + (startHour * 60);

            int end = (data[9] & 0xff) + ((data[10] & 0xff) << 8) + ((data[11] & 0xff) << 16) + ((data[12] & 0xff) << 24);
            int endHour = ((end >> 12) & 31);
            int endMinute = (end >> 6) & 63;
            int endTime = endMinute + (endHour * 60);

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getSedentaryReminder_result", result);
                dataBody.put("am6_getSedentaryReminder_enable", isEnable);
                dataBody.put("am6_getSedentaryReminder_startTime", startTime);
                dataBody.put("am6_getSedentaryReminder_endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getSedentaryReminder", dataBody.toString());
        } else if(command == 0x56){
            LogHelper.info(TAG, "Am6 set raise to light");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setRaiseToLight_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setRaiseToLight", dataBody.toString());
        } else if(command == 0x57){
            LogHelper.info(TAG, "Am6 get raise to light");

            int result = data[0];
            // Enable flag is byte 1 unmasked; bytes 2 to 4 are not read, and the times sit at 5 to
            // 8 and 9 to 12, the same as in the sedentary reply.
            int isEnable = data[1];

            int value = (data[5] & 0xff) + ((data[6] & 0xff) << 8) + ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 24);
            int startHour = ((value >> 12) & 31);
            int startMinute = (value >> 6) & 63;
            int startTime = startMinute + (startHour * 60);

            value = (data[9] & 0xff) + ((data[10] & 0xff) << 8) + ((data[11] & 0xff) << 16) + ((data[12] & 0xff) << 24);
            int endHour = ((value >> 12) & 31);
            int endMinute = (value >> 6) & 63;
            int endTime = endMinute + (endHour * 60);

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getRaiseToLight_result", result);
                dataBody.put("am6_getRaiseToLight_enable", isEnable);
                dataBody.put("am6_getRaiseToLight_startTime", startTime);
                dataBody.put("am6_getRaiseToLight_endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getRaiseToLight", dataBody.toString());
        } else if(command == 0x58){
            LogHelper.info(TAG, "Am6 set do not disturb mode");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setDoNotDisturb_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setDoNotDisturb", dataBody.toString());
        } else if(command == 0x59){
            LogHelper.info(TAG, "Am6 get do not disturb mode");

            int result = data[0];
            // Same layout and conversion as the raise-to-light reply: enable at byte 1, start at 5
            // to 8 and end at 9 to 12, both in minutes after midnight.
            int isEnable = data[1];

            int value = (data[5] & 0xff) + ((data[6] & 0xff) << 8) + ((data[7] & 0xff) << 16) + ((data[8] & 0xff) << 24);
            int startHour = ((value >> 12) & 31);
            int startMinute = (value >> 6) & 63;
            int startTime = startMinute + (startHour * 60);

            value = (data[9] & 0xff) + ((data[10] & 0xff) << 8) + ((data[11] & 0xff) << 16) + ((data[12] & 0xff) << 24);
            int endHour = ((value >> 12) & 31);
            int endMinute = (value >> 6) & 63;
            int endTime = endMinute + (endHour * 60);

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getDoNotDisturb_result", result);
                dataBody.put("am6_getDoNotDisturb_enable", isEnable);
                dataBody.put("am6_getDoNotDisturb_startTime", startTime);
                dataBody.put("am6_getDoNotDisturb_endTime", endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getDoNotDisturb", dataBody.toString());
        } else if(command == 0x5a){
            LogHelper.info(TAG, "Am6 set hand");

            int result = data[0];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setWearHand_result", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setWearHand", dataBody.toString());
        } else if(command == 0x5b){
            LogHelper.info(TAG, "Am6 get hand");

            int getResult = data[0];
            int hand = data[1];

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getWearHand_result", getResult);
                dataBody.put("am6_getWearHand_hand", hand);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getWearHand", dataBody.toString());
        } else if(command == 0x63){
            LogHelper.info(TAG, "Am6 set alarm clock list");

            int result = data[0] & 0xff;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_setAlarmClockList_Status", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_setAlarmClockList", dataBody.toString());
        } else if(command == 0x64){
            LogHelper.info(TAG, "Am6 get alarm clock list");

            int status = data[0] & 0xff;
            // Byte 2 holds the number of alarms; byte 1 is not read.
            int size = data[2] & 0xff;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_getAlarmClockList_status", status);
                JSONArray list = new JSONArray();
                // Alarms sit in 6-byte slots from byte 4; the loop also stops when a slot's time
                // would run past the payload, so a short packet yields fewer alarms than the count
                // says.
                for (int i=0; i<size && i*6 + 8 < data.length; i++){
                    JSONObject jSONObject = new JSONObject();
                    // Per slot, byte +4 is the repeat mask and bytes +5 to +8 the packed time; the
                    // byte at slot offset +9 is not read.
                    int reapit = data[i*6 + 4] & 0xff;
                    int time = (data[i*6 + 5] & 0xff)  + ((data[i*6 + 6] & 0xff) << 8) + ((data[i*6 + 7] & 0xff) << 16) + ((data[i*6 + 8] & 0xff) << 24);
                    // Bit 7 of the mask is the enable flag, while bits 0 to 6 are Monday to
                    // Sunday; for example mask 133 (128 + 4 + 1) is enabled on Monday and
                    // Wednesday.
                    int isEnable = reapit >> 7;

                    int startHour = (time >> 12) & 31;
                    int startMinute = (time >> 6) & 63;
                    int timeSum = startMinute + (startHour * 60);

                    JSONArray week = new JSONArray();
                    boolean isAlarmMon = (reapit & 1) == 1;
                    boolean isAlarmTue = ((reapit >> 1) & 1) == 1;
                    boolean isAlarmWed = ((reapit >> 2) & 1) == 1;
                    boolean isAlarmThu = ((reapit >> 3) & 1) == 1;
                    boolean isAlarmFri = ((reapit >> 4) & 1) == 1;
                    boolean isAlarmSat = ((reapit >> 5) & 1) == 1;
                    boolean isAlarmSun = ((reapit >> 6) & 1) == 1;
                    week.put(isAlarmMon);
                    week.put(isAlarmTue);
                    week.put(isAlarmWed);
                    week.put(isAlarmThu);
                    week.put(isAlarmFri);
                    week.put(isAlarmSat);
                    week.put(isAlarmSun);

                    jSONObject.put("am6_getAlarmClockList_time", timeSum);
                    jSONObject.put("am6_getAlarmClockList_enable", isEnable);
                    jSONObject.put("am6_getAlarmClockList_week", week);

                    list.put(jSONObject);
                }
                dataBody.put("am6_getAlarmClockList_list", list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_getAlarmClockList", dataBody.toString());
        } else if(command == 0xf0){
            LogHelper.info(TAG, "Am6 bind token");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_startBind", dataStr);
        } else if(command == 0xf6){
            LogHelper.info(TAG, "Am6 bind user success");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_bindUserSuccess", dataStr);
        } else if(command == 0xf7){
            LogHelper.info(TAG, "Am6 bind user fail");
            dataStr = "";
            listener.onAction(connection.getAddress(), "am6_action_bindUserFail", dataStr);
        } else if(command == 0xf8) {
            LogHelper.info(TAG, "Am6 unbind user");
            int status = data[0] & 0xff;

            JSONObject dataBody = new JSONObject();
            try {
                dataBody.put("am6_unbindUser_status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAction(connection.getAddress(), "am6_action_unbindUser", dataBody.toString());
        } else if(command == 0xfd){
            LogHelper.info(TAG, "Am6 auth success");
            // The three auth results are passed to the connection object and don't reach the
            // listener from here.
            connection.onAuthSucceeded();
        } else if(command == 0xfc){
            LogHelper.error(TAG, "Am6 auth fail");
            connection.onAuthFailed();
        } else if(command == 0xfe){
            LogHelper.info(TAG, "Am6 auth fail");
            connection.onAuthRejected();
        } else if(command == 0xfb){
            // Command 0xfb is the device challenge that the handshake in attach waits for; its
            // payload is encrypted and sent back.
            authenticate(data);
        }

    }

    /**
     * Returns an empty array when the queue is empty; both callers check the size first, because
     * sendActivityData reads seven bytes from what it gets.
     */
    private byte[] pollPacket(Queue<byte[]> queue) {
        if (!queue.isEmpty()) {
            return queue.poll();
        }
        return new byte[0];
    }

    private void findPhone(){
        // Sends command 26 (0x1a) with 1; handlePacket calls this when the device reports that
        // same command.
        byte[] findPhone = new byte[]{getHeaderByte(), 26, 1};
        sendPacket(findPhone);
    }

    /**
     * Reads a 2-byte little-endian record count, then 5 bytes per record: a 4-byte packed date and
     * a 1-byte reading; for example count bytes 3, 0 mean 3 records, 17 bytes in all.
     */
    private void parseBloodOxygenData(JSONArray jSONArray){
        try {
            int size = pollByte(bloodOxygenBuffer) + (pollByte(bloodOxygenBuffer) * 256);
            // The loop trusts the count from the device; if the queue runs out first, pollByte
            // yields zeros, so the extra records get a zero date and a reading of 0.
            for (int i = 0; i < size; i++) {
                JSONObject jSONObject = new JSONObject();

                StringBuilder sb = new StringBuilder();
                int time = (pollByte(bloodOxygenBuffer) + (pollByte(bloodOxygenBuffer) << 8) + (pollByte(bloodOxygenBuffer) << 16) + (pollByte(bloodOxygenBuffer) << 24));
                sb.append(formatDate(time));
                sb.append("");
                jSONObject.put("am6_getBloodOxygenData_date", sb.toString());

                int blooooxygen = pollByte(bloodOxygenBuffer);
                jSONObject.put("am6_getBloodOxygenData_bloodOxygen", blooooxygen);
                jSONArray.put(jSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestBloodOxygen(int requestBloodOxygen){
        // Requests blood oxygen page requestBloodOxygen with command 36 (0x24); the cast keeps
        // only the low 8 bits.
        byte[] packet = new byte[]{getHeaderByte(), 36, (byte) requestBloodOxygen};
        sendPacket(packet);
    }

    /**
     * Builds command 38 (0x26) from the 7-byte header and a page number, so data must hold at
     * least seven bytes.
     */
    private void sendActivityData(byte[] data, int dataLenItem) {
        byte[] packet = new byte[]{getHeaderByte(), 38, data[0], data[1], data[2], data[3], data[4], data[5], data[6], (byte) dataLenItem};
        sendPacket(packet);
    }

    /**
     * Requests daily data page requestDailyData with command 32 (0x20); the cast keeps only the
     * low 8 bits.
     */
    private void requestDailyData(int requestDailyData){
        byte[] packet = new byte[]{getHeaderByte(), 32, (byte) requestDailyData};
        sendPacket(packet);
    }

    /**
     * Each daily record takes 31 bytes: date 4, unread 4, steps 4, calories 2, blood oxygen 1,
     * five heart rate bytes, min and max heart rate times 4 each, and effective stand 3.
     */
    private void parseDailyData(JSONArray jSONArray){
        try {
            // Only whole records are parsed, for example 70 queued bytes give 2 records and 8
            // leftover bytes.
            int size = dailyDataBuffer.size() / 31;
            for (int j=0; j<size; j++){
                JSONObject jSONObject = new JSONObject();

                int time = pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer) << 8) + (pollByte(dailyDataBuffer) << 16) + (pollByte(dailyDataBuffer) << 24);
                StringBuilder sb = new StringBuilder();
                sb.append(formatDate(time));
                sb.append("");
                jSONObject.put("am6_getDailyData_date", sb.toString());

                // Four bytes not used
                pollByte(dailyDataBuffer);
                pollByte(dailyDataBuffer);
                pollByte(dailyDataBuffer);
                pollByte(dailyDataBuffer);

                // Multi-byte fields are little-endian, low byte first, the same as in the other
                // parsers.
                int step = pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer) << 8) + (pollByte(dailyDataBuffer) << 16) + (pollByte(dailyDataBuffer) << 24);
                int calorie = pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer) << 8);
                int bloodOxygenData = pollByte(dailyDataBuffer);
                int heartRate = pollByte(dailyDataBuffer);
                int minHeartRate = pollByte(dailyDataBuffer);
                int maxHeartRate = pollByte(dailyDataBuffer);
                int meanHeartRate = pollByte(dailyDataBuffer);
                int restHeartRate = pollByte(dailyDataBuffer);

                // Each of these two times is a packed date in the same layout that formatDate
                // decodes.
                time = pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer) << 8) + (pollByte(dailyDataBuffer) << 16) + (pollByte(dailyDataBuffer) << 24);
                String minHeartRateT = formatDate(time);

                time = pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer) << 8) + (pollByte(dailyDataBuffer) << 16) + (pollByte(dailyDataBuffer) << 24);
                String maxHeartRateT = formatDate(time);

                // A 3-byte little-endian value, so it ranges from 0 to 16777215 and is never
                // negative.
                int effectiveStand = (pollByte(dailyDataBuffer) + (pollByte(dailyDataBuffer)<<8) + (pollByte(dailyDataBuffer)<<16));


                jSONObject.put("am6_getDailyData_step", step);
                jSONObject.put("am6_getDailyData_calorie", calorie);
                jSONObject.put("am6_getDailyData_bloodOxygen", bloodOxygenData);
                jSONObject.put("am6_getDailyData_heartRate", heartRate);
                jSONObject.put("am6_getDailyData_minHeartRate", minHeartRate);
                jSONObject.put("am6_getDailyData_maxHeartRate", maxHeartRate);
                jSONObject.put("am6_getDailyData_meanHeartRate", meanHeartRate);
                jSONObject.put("am6_getDailyData_restHeartRate", restHeartRate);
                jSONObject.put("am6_getDailyData_minHeartRateTime", minHeartRateT);
                jSONObject.put("am6_getDailyData_maxHeartRateTime", maxHeartRateT);
                jSONObject.put("am6_getDailyData_maxHeartRateTime", maxHeartRateT);
                jSONObject.put("am6_getDailyData_effectiveStand", effectiveStand);

                jSONArray.put(jSONObject);

            }
            // Drops any leftover bytes that did not fill a record, so the next daily sync starts
            // from an empty queue.
            dailyDataBuffer.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests step data page requestStepData with command 33 (0x21); the cast keeps only the low
     * 8 bits.
     */
    private void requestStepData(int requestStepData) {
        byte[] packet = new byte[]{getHeaderByte(), 33, (byte) requestStepData};
        sendPacket(packet);
    }

    /**
     * Each step record is 148 bytes: a 4-byte packed date then 24 entries of 6 bytes, each holding
     * 2-byte steps, calories and distance.
     */
    private void parseStepData(JSONArray jSONArray){
        try {
            // The number of records is fixed from the queue size before reading, for example 300
            // queued bytes give 2 records and leave 4 bytes queued.
            int size = stepDataBuffer.size() / 148;
            for (int j=0; j<size; j++){
                JSONObject jSONObject = new JSONObject();

                StringBuilder sb = new StringBuilder();
                int time = (pollByte(stepDataBuffer) + (pollByte(stepDataBuffer) << 8) + (pollByte(stepDataBuffer) << 16) + (pollByte(stepDataBuffer) << 24));
                sb.append(formatDate(time));
                sb.append("");
                jSONObject.put("am6_getStepData_date", sb.toString());

                JSONArray list = new JSONArray();
                for (int i = 0; i < 24; i++) {
                    JSONObject data = new JSONObject();
                    // Multiplying by 256 matches the << 8 used elsewhere; each value ranges from 0
                    // to 65535.
                    int step = pollByte(stepDataBuffer) + (pollByte(stepDataBuffer)*256);
                    int calorie = pollByte(stepDataBuffer) + (pollByte(stepDataBuffer)*256);
                    int distance = pollByte(stepDataBuffer) + (pollByte(stepDataBuffer)*256);

                    data.put("am6_getStepData_step", step);
                    data.put("am6_getStepData_calorie", calorie);
                    data.put("am6_getStepData_distance", distance);

                    list.put(data);
                }
                jSONObject.put("am6_getStepData_list", list);
                jSONArray.put(jSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests sleep data page requestSleepData with command 34 (0x22); the cast keeps only the
     * low 8 bits.
     */
    private void requestSleepData(int requestSleepData){
        byte[] packet = new byte[]{getHeaderByte(), 34, (byte) requestSleepData};
        sendPacket(packet);
    }

    /**
     * Sleep records have no fixed size: a 4-byte date, a 2-byte entry count, then that many 2-byte
     * entries.
     */
    private void parseSleepData(JSONArray jSONArray){
        String modeDate;
        try {
            // Runs until the queue is empty; each pass removes at least one byte while any remain,
            // so the loop always ends.
            while (sleepDataBuffer.peek() != null) {
                JSONObject jSONObject = new JSONObject();

                StringBuilder sb = new StringBuilder();
                int time = (pollByte(sleepDataBuffer) + (pollByte(sleepDataBuffer) << 8) + (pollByte(sleepDataBuffer) << 16) + (pollByte(sleepDataBuffer) << 24));
                sb.append(formatDate(time));
                sb.append("");
                jSONObject.put("am6_getSleepData_date", sb.toString());

                // If the count is larger than what remains, pollByte returns zeros and the extra
                // entries read as 00:00 with mode 0.
                int size = pollByte(sleepDataBuffer) + (pollByte(sleepDataBuffer) * 256);

                JSONArray list = new JSONArray();
                for (int i = 0; i < size; i++) {
                    JSONObject data = new JSONObject();
                    // Each 16-bit entry packs hour in bits 11 to 15, minute in bits 5 to 10 and
                    // mode in bits 0 to 2; bits 3 and 4 are not read.
                    int modeTime = pollByte(sleepDataBuffer) + (pollByte(sleepDataBuffer) * 256);
                    String hourStr;
                    // For example 47523 is hour 23 (47523 >> 11), minute 13 and mode 3, giving
                    // "23:13" with mode 3.
                    int hour = (modeTime >> 11) & 31;
                    if (hour > 9) {
                        hourStr = "" + hour;
                    } else {
                        hourStr = "" + "0" + hour;
                    }
                    int minute = (modeTime >> 5) & 63;
                    if (minute > 9) {
                        modeDate = hourStr + ":" + minute;
                    } else {
                        modeDate = hourStr + ":" + "0" + minute;
                    }
                    int mode = modeTime & 7;

                    data.put("am6_getSleepData_mode", mode);
                    data.put("am6_getSleepData_mode_date", modeDate);
                    list.put(data);
                }
                jSONObject.put("am6_getSleepData_list", list);
                jSONArray.put(jSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests heart rate page requestHeartRateData with command 35 (0x23); the cast keeps only
     * the low 8 bits.
     */
    private void requestHeartRateData(int requestHeartRateData){
        byte[] packet = new byte[]{getHeaderByte(), 35, (byte) requestHeartRateData};
        sendPacket(packet);
    }

    /**
     * Each heart rate record is 292 bytes: a 4-byte packed date followed by 288 one-byte readings.
     */
    private void parseHeartRateData(JSONArray jSONArray){
        try {
            // The record count is fixed from the queue size before reading, so 600 queued bytes
            // give 2 records and leave 16 bytes queued.
            int size = heartRateBuffer.size() / 292;
            for (int j=0; j<size; j++){
                JSONObject jSONObject = new JSONObject();

                StringBuilder sb = new StringBuilder();
                int time = (pollByte(heartRateBuffer) + (pollByte(heartRateBuffer) << 8) + (pollByte(heartRateBuffer) << 16) + (pollByte(heartRateBuffer) << 24));
                sb.append(formatDate(time));
                sb.append("");
                jSONObject.put("am6_getHeartRateData_date", sb.toString());

                JSONArray list = new JSONArray();
                for (int i = 0; i < 288; i++) {
                    JSONObject data = new JSONObject();
                    int heartRate = pollByte(heartRateBuffer);
                    data.put("am6_getHeartRateData_heartRate", heartRate);

                    list.put(data);
                }
                jSONObject.put("am6_getHeartRateData_list", list);
                jSONArray.put(jSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * First byte of every request built in this class; it is also passed to the handshake and
     * challenge encryption.
     */
    public byte getHeaderByte() {
        return (byte) 0xAA;
    }

    /**
     * Builds a new array on every call, so no caller shares the array with another.
     */
    public byte[] getAuthKey() {
        // 16-byte device auth key
        return new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
    }

    /**
     * Call once per connection before any traffic; it is the only place where connection and
     * packetWriter are set.
     */
    public void attach(BleConfig bluetooth) {
        this.connection = bluetooth;
        // Installed before the handshake is sent, so the device's reply reaches packetWriter.
        bluetooth.setGattListener(gattCallback);
        // The writer gets packetCallback, which is how every parsed reply ends up in handlePacket.
        packetWriter = new PacketWriter(bluetooth, 20, packetCallback);
        // Waits for command 251 (0xfb), the challenge that handlePacket answers by calling
        // authenticate.
        sendAndAwait(buildHandshake(getHeaderByte()), 251);
    }

    /**
     * Returns a new array holding first followed by second; two empty inputs give an empty array,
     * which is how pendingData starts.
     */
    public byte[] concat(byte[] first, byte[] second) {
        byte[] temp = new byte[(first.length + second.length)];
        System.arraycopy(first, 0, temp, 0, first.length);
        System.arraycopy(second, 0, temp, first.length, second.length);
        return temp;
    }

    /**
     * Second step of the handshake: the challenge payload from command 0xfb is encrypted with the
     * header byte and key from this class.
     */
    public void authenticate(byte[] rawKey) {
        byte[] encryptedKey = super.encryptChallenge(rawKey, getHeaderByte(), getAuthKey());
        // Waits for 252 (0xfc) or 253 (0xfd), the failure and success commands that handlePacket
        // forwards to the connection.
        sendAndAwait(encryptedKey, 252, 253);
    }
}
