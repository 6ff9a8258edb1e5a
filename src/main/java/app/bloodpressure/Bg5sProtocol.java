/*
 * Talks to a strip-based measuring device over a packet link. Packets arrive in onPacketReceived,
 * which maps each command byte to a Command and reports each reply as a named action with a JSON
 * string to the ActionSink. requestVerification starts a handshake that onPacketReceived
 * completes. A status reply stores the offline record count and code versions, and may start
 * sendCodePacket. The offline sync path requests packets of up to 19 records, decodes them with
 * parseOfflineRecords and collects them in offlineDataArray until the expected total is reached.
 * Each outgoing request first registers its expected reply with protocol.waitForResponse and then
 * sends through transport.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import ble.BlePacketTransport;
import comm.Connection;
import comm.DataListener2;
import comm.DeviceCallback;
import transport.Ecg3Protocol;
import transport.PacketSender;
import app.util.ByteUtils2;
import app.util.Crc16;
import app.util.LogHelper;
import measure.MeasureManager;

/**
 * Receives decoded packets as a DataListener2 and keeps the state of one offline sync, so one
 * instance serves one device session.
 */
public class Bg5sProtocol implements DataListener2 {

    private long unsignedMax = 4294967295L;

    // Retrieve offline data
    private int offlineDataNum = -1;
    /**
     * Read in the status handler: when true, a status reply starts the packet walk instead of
     * reporting status.
     */
    private boolean offlineSyncing = false;
    /**
     * Holds the records of the current sync across packets; set back to null once the last packet
     * is handled.
     */
    private JSONArray offlineDataArray = null;
    /**
     * Packets still to request after the current one; when it reaches 0, the next data packet
     * finishes the sync.
     */
    private int pendingPackets = 0;
    /**
     * Index to use for the next request, so the packet now expected carries index packetIndex - 1.
     */
    private int packetIndex = 0;
    /**
     * Both code versions come from the status reply and are raised to 3 as soon as the matching
     * code packet is sent. This stops the send chain from repeating.
     */
    private int bloodCodeVersion = 0;
    private int ctlCodeVersion = 0;

    // Device information
    private String deviceName;
    private boolean isBg5s;

    /**
     * Notified only when the device reports that verification succeeded.
     */
    private DeviceCallback verifier;
    // Android build-in object
    private Context context;

    // String
    private String macAddress;
    private String sessionId;

    // My object
    private Connection connection;
    /**
     * Receives every action name plus its JSON text, or null for the last three mode replies.
     */
    private ActionSink callback;

    /**
     * Both protocol and transport are chosen in the constructor by isBg5s and are not replaced
     * later.
     */
    private DeviceProtocol protocol;
    private PacketSender transport;

    /**
     * Constructor
     */
    public Bg5sProtocol(String deviceName, Connection connection, Context context, String macAddress, String sessionId, DeviceCallback verifier, ActionSink callback, boolean isBg5s) {
        this.deviceName = deviceName;
        this.connection = connection;
        this.context = context;
        this.macAddress = macAddress;
        this.sessionId = sessionId;
        this.callback = callback;
        this.verifier = verifier;
        this.isBg5s = isBg5s;

        // The flag picks the transport and protocol classes. Only the second branch calls
        // startSession here; release later calls stopSession on whichever protocol was built.
        if (isBg5s) {
            transport = new BlePacketTransport(context, connection, macAddress, (byte) 0xA2, this);
            protocol = new BaseDeviceHandler();
        } else {
            transport = new Ecg3Protocol(context, connection, macAddress, (byte) 0xA2, this);
            protocol = new BaseProtocolHandler();
            protocol.startSession(callback, macAddress, sessionId, connection, transport, this.context);
        }
    }

    // Each offline record occupies 7 bytes, starting one byte after the cursor
    private ArrayList<OfflineRecord> parseOfflineRecords(int recordCount, byte[] payload) {
        ArrayList<OfflineRecord> records = new ArrayList<>();

        int cursor = 0;
        // The check cursor + 7 < length keeps the last byte read, at cursor + 7, inside the array.
        for (int i = 0; i < recordCount && cursor + 7 < payload.length; i++) {
            int yearOffset = 1;
            // Bit 7 of the first record byte is the time-proof flag, so only the low 7 bits count
            // as years after 2000; for example 0x18 gives 2024.
            String year = String.valueOf((payload[cursor + yearOffset] & 127) + 2000);

            int monthOffset = 2;
            // The low nibble of the second byte is the month; its high nibble carries part of the
            // seconds value.
            String month = (payload[cursor + monthOffset] & 15) < 10
                    ? "0" + String.valueOf(payload[cursor + monthOffset] & 15)
                    : String.valueOf(payload[cursor + monthOffset] & 15);

            int secondOffset = 5;
            // Seconds are split across two bytes. The byte-2 high nibble shifted right by 2 gives
            // multiples of 4, and the top two bits of byte 5 add 0 to 3. For example 0x53 and 0xC5
            // give 20 + 3 = 23 seconds.
            int secondValue = ((payload[cursor + monthOffset] & 240) >> 2) + ((payload[cursor + secondOffset] & 192) >> 6);
            String second = secondValue < 10 ? "0" + String.valueOf(secondValue) : String.valueOf(secondValue);

            int dayOffset = 3;
            // The timezone is split too: the top 3 bits of byte 3 stay as bits 5 to 7, and the top
            // 5 bits of byte 6 become bits 0 to 4. Bit 7 of the result is the sign and the low 7
            // bits count quarter hours. For example 0x20 gives +8.0, and 0x94 gives -(20 / 4) =
            // -5.0.
            int zoneRaw = (payload[cursor + dayOffset] & 224) + ((payload[cursor + 6] & 248) >> 3);
            float timezoneHour = (zoneRaw & 128) == 0
                    ? ((float) (zoneRaw & 127)) / 4.0f
                    : 0.0f - (((float) (zoneRaw & 127)) / 4.0f);
            LogHelper.info("Bg5sInsSet", "timeZoneTemp: " + timezoneHour);

            // The low 5 bits of byte 3 are the day; its top 3 bits were already used for the
            // timezone.
            String day = (payload[cursor + dayOffset] & 31) < 10
                    ? "0" + String.valueOf(payload[cursor + dayOffset] & 31)
                    : String.valueOf(payload[cursor + dayOffset] & 31);

            int hourOffset = 4;
            // The whole of byte 4 is the hour.
            String hour = (payload[cursor + hourOffset] & 255) < 10
                    ? "0" + String.valueOf(payload[cursor + hourOffset] & 255)
                    : String.valueOf(payload[cursor + hourOffset] & 255);

            // The low 6 bits of byte 5 are the minute; its top 2 bits went into the seconds.
            String minute = (payload[cursor + secondOffset] & 63) < 10
                    ? "0" + String.valueOf(payload[cursor + secondOffset] & 63)
                    : String.valueOf(payload[cursor + secondOffset] & 63);

            // Gives "yyyy-MM-dd HH:mm:ss" with each field zero-padded to two digits.
            // parseTimestampOrZero reads this form back for the record id.
            String timestamp = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;

            // The value has 10 bits: the low 2 bits of byte 6 form the high part and byte 7 the
            // low part. For example 0x01 and 0x2C give 256 + 44 = 300.
            int value = ((payload[cursor + 6] & 3) * 256) + (payload[cursor + 7] & 255);

            OfflineRecord record = new OfflineRecord();
            // A clear bit 7 in byte 1 means the time is marked as proofed.
            record.setTimeProof(((payload[cursor + yearOffset] & 128) >> 7) == 0);
            record.setTimeZone(timezoneHour);
            record.setTime(timestamp);
            record.setDataId(ByteUtils2.computeSignature(macAddress, ByteUtils2.parseTimestampOrZero(timestamp), value));
            record.setValue(value);
            records.add(record);

            cursor += 7;
        }
        return records;
    }

    /**
     * Starts a new array for the first packet of a sync. Each record is also logged with
     * MeasureManager under type 2 with its own time. On a JSONException the array is dropped and
     * null is returned.
     */
    private JSONArray toJsonArray(ArrayList<OfflineRecord> records) {
        try {
            JSONArray jsonArray = new JSONArray();

            int count = records.size();
            for (int i = 0; i < count; i++) {
                MeasureManager.getInstance().recordMeasurement(2, records.get(i).getTime(), sessionId, macAddress);

                JSONObject json_obj = new JSONObject();
                json_obj.put("data_time_proof", records.get(i).getTimeProof());
                json_obj.put("data_value", records.get(i).getValue());
                json_obj.put("data_measure_time", records.get(i).getTime());
                json_obj.put("data_measure_timezone", records.get(i).getTimeZone());
                json_obj.put("dataID", records.get(i).getDataId());
                jsonArray.put(json_obj);
            }
            return jsonArray;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    /**
     * Same mapping as toJsonArray, but it adds to the array built from earlier packets and returns
     * that same array.
     */
    private JSONArray appendToJsonArray(JSONArray target, ArrayList<OfflineRecord> records) {
        try {
            int count = records.size();
            for (int i = 0; i < count; i++) {
                MeasureManager.getInstance().recordMeasurement(2, records.get(i).getTime(), sessionId, macAddress);
                JSONObject json_obj = new JSONObject();
                json_obj.put("data_time_proof", records.get(i).getTimeProof());
                json_obj.put("data_value", records.get(i).getValue());
                json_obj.put("data_measure_time", records.get(i).getTime());
                json_obj.put("data_measure_timezone", records.get(i).getTimeZone());
                json_obj.put("dataID", records.get(i).getDataId());
                target.put(json_obj);
            }
            return target;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Echoes a received command back to the device as the two bytes 0xA2 and the command. Any send
     * exception is caught and logged, so the handler goes on.
     */
    private void sendAck(byte ackByte) {
        try {
            byte[] ack = new byte[] { (byte) 0xA2, ackByte };
            transport.sendData(macAddress, ack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a five-byte request: header, command 0x4B, then the packet index cast to a byte and
     * two zero bytes. The wait for the 0x4B reply is registered before the send, in the same order
     * every request in this class uses.
     */
    private void requestOfflineDataPacket(int idx) {
        LogHelper.printMethodInfo("Bg5sInsSet", LogHelper.LogLevel.INFO, "getOfflineData", idx);
        byte[] pkt = { (byte) 0xA2, 0x4B, (byte) idx, 0, 0 };
        protocol.waitForResponse(0x4B, 4000, 0x4B);
        transport.sendData(macAddress, pkt);
    }

    @Override
    public void onPacketReceived(int rawCmd, int payloadLength, byte[] payload) {
        Command cmd = Command.fromCode(rawCmd);

        if (cmd == Command.Unknown) {
            LogHelper.printMethodInfo("Bg5sInsSet", LogHelper.LogLevel.DEBUG, "haveNewData", String.format("Command(0x%02X)", rawCmd), payloadLength, ByteUtils2.bytesToHex(payload));
        }
        else {
            LogHelper.printMethodInfo("Bg5sInsSet", LogHelper.LogLevel.DEBUG, "haveNewData", cmd, payloadLength, ByteUtils2.bytesToHex(payload));
        }

        // Every command code, known or not, is passed to protocol before it is handled here.
        protocol.recordCommand(rawCmd);

        JSONObject json_obj = new JSONObject();

        switch (cmd) {
            // Second step of the handshake that requestVerification starts. The device's challenge
            // is answered with a packet that protocol builds from this payload and a model string
            // picked by isBg5s. The next wait covers 0xFC with 0xFD and 0xFE, the success and
            // failure replies handled just below.
            case Verification_Feedback: {
                byte[] resp = isBg5s
                        ? protocol.buildPacket(payload, "BG5S", (byte) 0xA2)
                        : protocol.buildPacket(payload, "BG5L", (byte) 0xA2);
                protocol.waitForResponse(0xFC, 4000, 0xFD, 0xFE);
                transport.sendData(macAddress, resp);
                break;
            }

            case Verification_Success:
                verifier.onConnectionStateChange(macAddress, sessionId, 1, 0, null);
                break;

            case Verification_Failed:
                // On failure the link is closed first, then the failure is reported to Analytics
                // under status 1011.
                connection.disconnect();
                reportStatus(1011, "FE", "certification");
                break;

            case SetUnit_Success:
                callback.onAction(macAddress, sessionId, "action_set_unit", json_obj.toString());
                break;

            case SendCode_Success: {
                try {
                    byte statusCode = payload[0];
                    // Only bit 0 of the status byte matters: set gives 1, clear gives 0.
                    int result = (statusCode & 0x01) == 0x01 ? 1 : ((statusCode & 0x01) != 0x00 ? -1 : 0);
                    json_obj.put("send_code_result", result);
                    callback.onAction(macAddress, sessionId, "action_send_code", json_obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Second link of the code chain. After the status handler sends code type 1, its
                // confirmation lands here, and type 2 follows if the control version is still
                // below 3. Setting the version to 3 first means the next confirmation does not
                // send again.
                if (3 > ctlCodeVersion) {
                    ctlCodeVersion = 3;
                    sendCodePacket(2);
                }
                break;
            }

            case GetStatusInfo_Success: {
                // A status reply shorter than 15 bytes is dropped without any action or stored
                // change.
                if (payload.length < 15) {
                    return;
                }

                int battery = payload[0] & 0xFF;
                // Only 1 to 100 counts as a battery level; 0 and anything above 100 are reported
                // as 255.
                if ((battery <= 0) || (battery > 100)) {
                    battery = 255;
                }

                // The time fields are signed bytes used as they are, so the year is 2000 plus byte
                // 1.
                String timestamp = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        2000 + payload[1], payload[2], payload[3], payload[4], payload[5], payload[6]);

                // When bit 7 is clear, the byte is the count of quarter hours east; for example
                // 0x20 gives 8.0. When it is set, the low 7 bits are negated; for example 0x94
                // gives -5.0.
                float tzHour = (payload[7] & 128) == 0
                        ? ((float) payload[7]) / 4.0f
                        : 0.0f - (( (float) (payload[7] & 127)) / 4.0f);

                int usedStrip = ((payload[8] & 0xFF) * 256) + (payload[9] & 0xFF);

                // Stored in the field because the offline sync later checks its record total
                // against this count.
                offlineDataNum = ((payload[10] & 0xFF) * 256) + (payload[11] & 0xFF);

                bloodCodeVersion = payload[12] & 0xFF;
                ctlCodeVersion = payload[13] & 0xFF;

                int unit = payload[14] & 0xFF;
                // Only units 0, 1 and 2 are passed on; any other byte is reported as -1.
                switch (unit) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    default:
                        unit = -1;
                        break;
                }

                LogHelper.verbose("Bg5sInsSet", "GET STATUS INFO : battery = " + battery +
                        " time = " + timestamp +
                        " timeZone = " + tzHour +
                        " usedStrip = " + usedStrip +
                        " offlineDataNum = " + offlineDataNum +
                        " codeVersionBlood = " + bloodCodeVersion +
                        " codeVersionCTL = " + ctlCodeVersion +
                        " unit = " + unit);

                if (offlineSyncing) {
                    // Each data packet carries up to 19 records, so the count is count / 19 + 1.
                    // For example 40 records give 3 packets holding 19, 19 and 2. Packet 0 is
                    // requested at once, which leaves 2 pending and sets the next index to 1.
                    pendingPackets = (offlineDataNum / 19) + 1;
                    packetIndex = 0;
                    if (pendingPackets != 0) {
                        requestOfflineDataPacket(packetIndex);
                        pendingPackets--;
                        packetIndex++;
                    }
                }
                else {
                    try {
                        json_obj.put("info_battery_level", battery);
                        json_obj.put("info_time", timestamp);
                        json_obj.put("info_timezone", tzHour);
                        json_obj.put("info_used_strip", usedStrip);
                        json_obj.put("info_offline_data_num", offlineDataNum);
                        json_obj.put("info_code_version_blood", bloodCodeVersion);
                        json_obj.put("info_code_version_ctl", ctlCodeVersion);
                        json_obj.put("info_unit", unit);
                        callback.onAction(macAddress, sessionId, "action_get_status_info", json_obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // First link of the code chain: a blood code version below 3 sends type 1. The
                // control code is checked here only when the blood code is already current;
                // otherwise the SendCode confirmation handles it.
                if (3 > bloodCodeVersion) {
                    bloodCodeVersion = 3;
                    sendCodePacket(1);
                }
                else if (3 > ctlCodeVersion) {
                    ctlCodeVersion = 3;
                    sendCodePacket(2);
                }
                break;
            }

            case GetErrorCode:
                // This notification and the other strip, result and charging notifications are
                // answered with sendAck; the success replies to this class's own requests are not.
                sendAck((byte) rawCmd);

                LogHelper.verbose("Bg5sInsSet", "GET ERROR CODE :" + payload[0]);
                try {
                    // The error number is read unsigned, so it goes from 0 to 255, and
                    // getErrorDescription turns it into text.
                    int errorCode = payload[0] & 0xFF;

                    json_obj.put("error_num", errorCode);
                    json_obj.put("error_description", getErrorDescription(errorCode));

                    callback.onAction(macAddress, sessionId, "action_error", json_obj.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;

            case StartMeasure_Success:
                callback.onAction(macAddress, sessionId, "action_start_measure", json_obj.toString());
                break;

            case Strip_In:
                sendAck((byte) rawCmd);
                callback.onAction(macAddress, sessionId, "action_strip_in", json_obj.toString());
                break;

            case Blood_In:
                callback.onAction(macAddress, sessionId, "action_get_blood", json_obj.toString());
                break;

            case Strip_Out:
                sendAck((byte) rawCmd);
                callback.onAction(macAddress, sessionId, "action_strip_out", json_obj.toString());
                break;

            case Measure_Result: {
                // The live result is logged with MeasureManager under type 1 with no time, unlike
                // offline records, which are logged with their own time.
                MeasureManager.getInstance().recordMeasurement(1, null, sessionId, macAddress);
                sendAck((byte) rawCmd);

                // Two big-endian bytes. Its id uses the current time, because the packet carries
                // no timestamp.
                int measurement = (payload[0] & 0xFF) * 256 + (payload[1] & 0xFF);
                LogHelper.verbose("Bg5sInsSet", "GET VALUE :" + measurement);
                try {
                    json_obj.put("result_value", measurement);
                    json_obj.put("dataID", ByteUtils2.computeSignature(macAddress, ByteUtils2.currentTimeSeconds(), measurement));
                    callback.onAction(macAddress, sessionId, "action_result", json_obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case Charging_Enter:
                sendAck((byte) rawCmd);
                callback.onAction(macAddress, sessionId, "action_enter_charged_state", json_obj.toString());
                break;

            case Changing_Quit:
                sendAck((byte) rawCmd);
                callback.onAction(macAddress, sessionId, "action_leave_charged_state", json_obj.toString());
                break;

            case DeleteOfflineData_Success:
                callback.onAction(macAddress, sessionId, "action_delete_offline_data", json_obj.toString());
                break;

            case KeepLink_Success:
                callback.onAction(macAddress, sessionId, "action_keep_link", json_obj.toString());
                break;

            case DeleteUsedStrip_Success:
                callback.onAction(macAddress, sessionId, "action_delete_used_strip", json_obj.toString());
                break;

            case SetTime_Success:
                callback.onAction(macAddress, sessionId, "action_set_time", json_obj.toString());
                break;

            case SyncOfflineData_Data: {
                // Byte 0 is the number of records in this packet and byte 1 is its packet index.
                if (payload.length < 2) {
                    return;
                }

                LogHelper.verbose("Bg5sInsSet", "Packet of returnData[0] = " + payload[0] + " returnData[1] = " + payload[1]);

                // The count is -1 before any status reply and 0 when the device has no records;
                // both give an empty offline_data array at once.
                if (offlineDataNum < 1) {
                    try {
                        json_obj.put("offline_data", new JSONArray());
                        callback.onAction(macAddress, sessionId, "action_get_offline_data", json_obj.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }
                else if ((pendingPackets > 0) && (payload[0] != 19)) {
                    LogHelper.warn("Bg5sInsSet", "Packet of offline data is not full.");
                    try {
                        json_obj.put("error_num", 402);
                        json_obj.put("error_description", "Packet of offline data is not full.");
                        callback.onAction(macAddress, sessionId, "action_error", json_obj.toString());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    return;
                }

                // The request for index N has already raised packetIndex to N + 1, so the reply
                // must carry packetIndex - 1.
                if ((packetIndex - 1) != payload[1]) {
                    LogHelper.warn("Bg5sInsSet", "Packet index not match.");
                    try {
                        json_obj.put("error_num", 403);
                        json_obj.put("error_description", "Packet index not match.");
                        callback.onAction(macAddress, sessionId, "action_error", json_obj.toString());
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    return;
                }

                // Drops the count byte, so the copy starts with the index byte, which
                // parseOfflineRecords skips.
                byte[] dataPacket = new byte[payload.length - 1];
                System.arraycopy(payload, 1, dataPacket, 0, payload.length - 1);

                ArrayList<OfflineRecord> records = parseOfflineRecords(payload[0], dataPacket);
                offlineDataArray = (offlineDataArray == null) ? toJsonArray(records) : appendToJsonArray(offlineDataArray, records);

                // With packets still pending, the next one is requested and nothing is reported
                // yet. With 40 records this happens after packets 0 and 1 and totals 19 and then
                // 38.
                if (pendingPackets > 0) {
                    requestOfflineDataPacket(packetIndex);
                    pendingPackets--;
                    packetIndex++;
                }
                else {
                    int expectedCount = offlineDataNum;
                    int actualCount = offlineDataArray.length();
                    try {
                        // The final total must equal the count from the status reply; for example
                        // 19 + 19 + 2 = 40 matches. Any other total gives error 401 instead of the
                        // data.
                        if (expectedCount == actualCount) {
                            json_obj.put("offline_data", offlineDataArray);
                            callback.onAction(macAddress, sessionId, "action_get_offline_data", json_obj.toString());
                        } else {
                            json_obj.put("error_num", 401);
                            json_obj.put("error_description", "Record total number not match transfer total number of offline data.");
                            callback.onAction(macAddress, sessionId, "action_error", json_obj.toString());
                        }
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    // Cleared in both outcomes, so the next sync starts a new array in
                    // toJsonArray.
                    offlineDataArray = null;
                }
                break;
            }

            case SetOfflineMode:
                callback.onAction(macAddress, sessionId, "action_set_offline_measurement_mode", null);
                break;

            case CloseBluetooth:
                callback.onAction(macAddress, sessionId, "action_close_bluetooth", null);
                break;

            case SetDisplayMode:
                callback.onAction(macAddress, sessionId, "action_set_display_mode", null);
                break;

            default:
                // Only Command.Unknown reaches this branch, which covers every code missing from
                // the enum; those packets are passed on to protocol.
                protocol.dispatchData(rawCmd, payloadLength, payload);
                break;
        }
    }

    @Override
    public void onRawData(String serviceUuid, byte[] value) { }

    /**
     * Any Analytics failure is caught and logged, so reporting never breaks packet handling.
     */
    private void reportStatus(int status, String type, String code) {
        try {
            Analytics.getInstance().report(macAddress, sessionId, "" + status, type, code);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Public method
     */
    public boolean isCodeValid(String code) {
        return protocol.checkDevice(code);
    }

    /**
     * Codes 5 and 6 share one message; any code outside 0 to 10 gets the fallback text.
     */
    public String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Battery is low.";
            case 1:
                return "Pull out strip during measurement.";
            case 2:
                return "Invalid reference voltage.";
            case 3:
                return "Strip is used, discard the test strip and repeat the test with a new strip.";
            case 4:
                return "EEPROM data error occurred.";
            case 5:
            case 6:
                return "The environmental temperature is beyond normal range, place the meter at room temperature for at least 30 minutes, then repeat the test.";
            case 7:
                return "Bluetooth module failure.";
            case 8:
                return "Measurement result is low.";
            case 9:
                return "Measurement result is high.";
            case 10:
                return "EProduction leak checked.";
            default:
                return "unKnow error message";
        }
    }

    public void requestVerification() {
        // Step one of the handshake. It waits for the 250 reply and also lists 251, 253 and 254,
        // the feedback, success and failure codes that onPacketReceived handles.
        protocol.waitForResponse(250, 4000, 251, 253, 254);
        transport.sendData(macAddress, protocol.buildCommand((byte) 0xA2));
    }

    /**
     * Sends a 127-byte packet: 0xA2, 0x25, the code type, 122 code bytes and a 2-byte CRC. Only
     * types 1 and 2 have a table; any other type leaves codeBuffer null, and the copy below then
     * throws NullPointerException.
     */
    public void sendCodePacket(int codeType) {
        LogHelper.printMethodInfo("Bg5sInsSet", LogHelper.LogLevel.INFO, "sendCode", codeType);

        byte[] packet = new byte[124];
        byte[] result = new byte[127];
        result[0] = (byte) 0xA2;
        result[1] = 0x25;
        result[2] = (byte) codeType;

        byte[] codeBuffer;
        if (codeType == 1) {
            codeBuffer = ByteUtils2.hexStringToBytes(
                    "02323C46323C01006400FA00E102016800F000F001F4025814015E3200A0005A00A0032000320046005A006E008200960" +
                            "0AA00B400E601040118014001680" +
                            "17C0190019A04CA04B1049704" +
                            "7D046304490430042303E203BB0" +
                            "3A2036E033A0321030702FA102" +
                            "73D464E6F32496581AC1447689BFA03FF03130617" + "08" + "42");
        }
        else if (codeType != 2) {
            codeBuffer = null;
        }
        else {
            codeBuffer = ByteUtils2.hexStringToBytes(
                    "0E323C46323C01006400FA00E102016800F000F001F4025814015E3200A0005A00A0032000320046005A006E008200960" +
                            "0AA00B400E601040118014001680" +
                            "17C0190019A0584054F051C04EB" +
                            "04BC04900467045303E803C903A" +
                            "D037B035303430335032F10" +
                            "273D464E6F32496581AC14476" + "89BFA03FF03130617" + "02" + "9E");
        }

        // Only the first 122 bytes of the decoded table go into the packet.
        System.arraycopy(codeBuffer, 0, packet, 0, 122);

        // CRC over the 122 code bytes, appended big-endian
        Crc16 crc = new Crc16(toUnsignedArray(packet, 122));
        int checksum = crc.calculate();
        packet[122] = (byte) ((checksum & 0xFF00) >> 8);
        packet[123] = (byte) (checksum & 0xFF);

        // Moves the 124 bytes of code and CRC past the 3 header bytes, into result indexes 3 to
        // 126.
        for (int i = 0; i < 124; i++) {
            result[i + 3] = packet[i];
        }

        // 37 is 0x25, the SendCode_Success code whose handler goes on with the code chain.
        protocol.waitForResponse(37, 4000, 37);
        transport.sendData(macAddress, result);
    }

    public void configureProtocol(String deviceName, boolean dataChanged) {
        protocol.setMeasuring(deviceName, dataChanged);
    }

    public void release() {
        protocol.stopSession();
    }

    /**
     * Turns the first length bytes into values from 0 to 255 for Crc16. Adding 256 to each
     * negative byte gives its unsigned value; for example 0xF0 read as -16 becomes 240.
     */
    private static int[] toUnsignedArray(byte[] source, int length) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = source[i];
            if (result[i] < 0) {
                result[i] += 256;
            }
        }
        return result;
    }

    // ========================
    // Internal enums and model
    // ========================

    private enum Command {
        Unknown(0x00),
        Verification_Feedback(0xFB),
        Verification_Success(0xFD),
        Verification_Failed(0xFE),
        SetUnit_Success(0x23),
        SendCode_Success(0x25),
        GetStatusInfo_Success(0x26),
        GetErrorCode(0x2C),
        StartMeasure_Success(0x31),
        Strip_In(0x33),
        Blood_In(0x34),
        Strip_Out(0x35),
        Measure_Result(0x36),
        Charging_Enter(0x37),
        Changing_Quit(0x38),
        DeleteOfflineData_Success(0x43),
        KeepLink_Success(0x45),
        DeleteUsedStrip_Success(0x47),
        SetTime_Success(0x49),
        SyncOfflineData_Data(0x4B),
        SetOfflineMode(0xA0),
        CloseBluetooth(0xA1),
        SetDisplayMode(0xA2);

        int code;

        Command(int code) {
            this.code = code;
        }

        /**
         * Linear search over all constants. An unmatched code gives Unknown, and so does code
         * 0x00, which is Unknown's own code.
         */
        static Command fromCode(int rawCode) {
            for (Command c : values()) {
                if (c.code == rawCode) {
                    return c;
                }
            }
            return Unknown;
        }

        /**
         * Log lines show both name and code, for example "Strip_In(0x33)".
         */
        @Override
        public String toString() {
            return String.format("%s(0x%02X)", name(), code);
        }
    }

    /**
     * One decoded offline record: its formatted time, proof flag, timezone in hours, 10-bit value
     * and an id built from the MAC address, time and value.
     */
    private class OfflineRecord {
        String time;
        boolean timeProof;
        float timeZone;
        int value;
        String dataId;

        public String getTime() {
            return this.time;
        }

        public boolean getTimeProof() {
            return this.timeProof;
        }

        public float getTimeZone() {
            return this.timeZone;
        }

        public int getValue() {
            return this.value;
        }

        public String getDataId() {
            return this.dataId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimeProof(boolean bool) {
            this.timeProof = bool;
        }

        public void setTimeZone(float zone) {
            this.timeZone = zone;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setDataId(String id) {
            dataId = id;
        }
    }
}
