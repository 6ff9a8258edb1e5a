/*
 * Drives a Bluetooth thermometer over a framed packet protocol in which outgoing frames start with
 * the byte -82 (0xAE). Every incoming packet arrives in onPacket, which tells the base handler the
 * packet id and then reacts by id. An identify and authentication handshake runs through
 * requestIdentify and ids 251, 253 and 254. Other ids carry command replies or pushed measurements
 * and become JSON reports to the ActionSink, keyed by address and token. History is read page by
 * page: each non-empty page is appended to historyItems and triggers requestNextHistory, and an
 * empty page sends everything collected as one report.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import transport.BlePacketTransport;
import connection.Connection;
import connection.DataListener2;
import connection.DeviceCallback;
import command.PacketSender;
import app.util.ByteUtils2;
import app.util.LogHelper;

public class ThermometerHandler extends BaseDeviceHandler implements DataListener2 {
    private static final String TAG = "l0";
    private ActionSink reporter;
    private DeviceCallback callback;
    private Connection deviceLink;
    private PacketSender transport;
    private Context context;
    private String address = "";
    private String token = "";

    /**
     * Holds records collected across history pages until an empty page arrives; it is then
     * replaced with a fresh array so the next transfer starts empty.
     */
    private JSONArray historyItems;
    private String productId = "";

    /**
     * The page number sent in the next history request. It starts at 0, rises by one per request
     * and goes back to 0 when a delete reply (id 7) arrives.
     */
    private int packetIndex;

    /**
     * The transport gets this object as its listener and the same -82 lead byte used in outgoing
     * frames. initHandler runs last because it receives that transport, which must already exist.
     */
    public ThermometerHandler(String productId, Context context, Connection link, String address, String deviceName, String token, DeviceCallback callback, ActionSink reporter) {
        this.historyItems = new JSONArray();
        this.packetIndex = 0;
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "Pt3sbtInsSet", productId, address, deviceName, token);
        this.productId = productId;
        this.address = address;
        this.token = token;

        this.callback = callback;
        this.reporter = reporter;
        this.context = context;
        this.deviceLink = link;

        this.transport = new BlePacketTransport(this.context, link, this.address, (byte) -82, this);
        initHandler(this.reporter, this.address, this.token, link, this.transport, context);
    }

    @Override
    public void onPacket(int packetId, int i2, byte[] dataBytes) {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("0x%02X", packetId), i2, ByteUtils2.bytesToHex(dataBytes));

        Integer.toHexString(packetId & 0xFF).length();
        byte[] writeBuffer;
        byte temp;

        // Called for every packet id before dispatch, including ids left to the default branch.
        onCommandReceived(packetId);
        switch (packetId) {
            case 251:
                // 認證
                writeBuffer = buildAuthResponse(dataBytes, this.token, (byte) -82);
                waitForResponse(252, 4000L, 253, 254);
                this.transport.send(this.address, writeBuffer);
                break;

            case 254:
                // Disconnects first, then logs code 1011 with "FE" and "certification" through
                // Analytics.
                this.deviceLink.disconnect();
                reportError(1011, "FE", "certification");
                break;

            case 253:
                // The handshake result goes to the DeviceCallback with 1 and 0, unlike the other
                // ids, which report to the ActionSink.
                callback.onResult(this.address, this.token, 1, 0, null);
                break;

            case 1:
                JSONObject timeresult = new JSONObject();
                try {
                    timeresult.put("status", "success");
                    reporter.report(this.address, this.token, "action_set_time", timeresult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                JSONObject batteryresult = new JSONObject();
                // The first payload byte is read unsigned, so byte -56 (0xC8) is reported as 200;
                // ids 4 and 5 read their single byte the same way.
                temp = dataBytes[0];
                try {
                    batteryresult.put("battery", (temp & 0xff));
                    reporter.report(this.address, this.token, "action_get_battery", batteryresult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                JSONObject setUnit = new JSONObject();
                try {
                    setUnit.put("status", "success");
                    reporter.report(this.address, this.token, "action_set_unit", setUnit.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                JSONObject getUnit = new JSONObject();
                temp = dataBytes[0];
                try {
                    getUnit.put("unit", (temp & 0xff));
                    reporter.report(this.address, this.token, "action_get_unit", getUnit.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 5:
                JSONObject getDataCount = new JSONObject();
                temp = dataBytes[0];
                try {
                    getDataCount.put("count", (temp & 0xff));
                    reporter.report(this.address, this.token, "action_get_history_count", getDataCount.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                // 取得歷史資料
                JSONObject getData = new JSONObject();
                // Byte 0 is not used, byte 1 is the record count, and 16-byte records follow from
                // offset 2. A payload under two bytes is dropped without requesting another page.
                if (dataBytes == null || dataBytes.length < 2) {
                    break;
                }
                byte getDataCmd = dataBytes[0];
                byte getDataNumber = dataBytes[1];
                int controlDataNumber = getDataNumber & 0xFF;
                // Never parses more records than the bytes hold: with count 3 and a 34-byte
                // payload, (34 - 2) / 16 = 2, so only two records are read.
                int availableRecords = Math.min(controlDataNumber, (dataBytes.length - 2) / 16);
                try {
                    for(int ii = 0; ii < availableRecords; ii++)
                    {
                        // Record ii starts at 2 + ii * 16, so the second record starts at offset
                        // 18.
                        JSONObject historyData = parseHistoryRecord(dataBytes, 2 + (ii * 16));
                        this.historyItems.put(historyData);
                    }
                    // An empty page ends the transfer, otherwise the next page is requested
                    if(controlDataNumber == 0)
                    {
                        getData.put("history", historyItems);
                        reporter.report(this.address, this.token, "action_get_history_data", getData.toString());
                        historyItems = new JSONArray();
                    }
                    else {
                        requestNextHistory();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                // Resetting here makes the next history read start again from page 0.
                packetIndex = 0;
                // 刪除歷史資料
                JSONObject deleteData = new JSONObject();
                temp = dataBytes[0];
                try {
                    // A zero status byte is reported as success; any other value is reported as
                    // fail.
                    if (((temp & 0xff) == 0)) {
                        deleteData.put("status", "success");
                    } else {
                        deleteData.put("status", "fail");
                    }

                    reporter.report(this.address, this.token, "action_delete_history_data", deleteData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 8:
                // 取得量測資料
                this.sendAck(8);
                JSONObject readData = new JSONObject();
                // Six unsigned big-endian 16-bit values come from the first 12 bytes; bytes 0x0E
                // 0x6A give 14 * 256 + 106 = 3690. The values are reported raw, without scaling.
                int Tbody = (((int) dataBytes[0] & 0xff) * 256) + ((int) dataBytes[1] & 0xff);
                int Tobj = (((int) dataBytes[2] & 0xff) * 256) + ((int) dataBytes[3] & 0xff);
                int Tamb = (((int) dataBytes[4] & 0xff) * 256) + ((int) dataBytes[5] & 0xff);
                int Tex = (((int) dataBytes[6] & 0xff) * 256) + ((int) dataBytes[7] & 0xff);
                int distance = ((((int) dataBytes[8] & 0xff) * 256) + ((int) dataBytes[9] & 0xff));
                int voltage = ((((int) dataBytes[10] & 0xff) * 256) + ((int) dataBytes[11] & 0xff));

                try {
                    readData.put("Tbody", Tbody);
                    readData.put("Tobj", Tobj);
                    readData.put("Tamb", Tamb);
                    readData.put("Tex", Tex);
                    readData.put("Distance", distance);
                    readData.put("voltage", voltage);
                    reporter.report(this.address, this.token, "action_temperature_measurement", readData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 9:
                JSONObject getFactoryData = new JSONObject();
                // Nine unsigned big-endian 16-bit values fill bytes 0 to 17, followed by one
                // 32-bit value in bytes 18 to 21.
                int k2 = ((dataBytes[0] & 0xff) * 256) + (dataBytes[1] & 0xff);
                int ntc_res = ((dataBytes[2] & 0xff) * 256) + (dataBytes[3] & 0xff);
                int low_black_temperature = ((dataBytes[4] & 0xff) * 256) + (dataBytes[5] & 0xff);
                int normal_temperature = ((dataBytes[6] & 0xff) * 256) + (dataBytes[7] & 0xff);
                int low_temperature = ((dataBytes[8] & 0xff) * 256) + (dataBytes[9] & 0xff);
                int black_temperature = ((dataBytes[10] & 0xff) * 256) + (dataBytes[11] & 0xff);
                int distance_factory = ((dataBytes[12] & 0xff) * 256) + (dataBytes[13] & 0xff);
                int ntc_temperature = ((dataBytes[14] & 0xff) * 256) + (dataBytes[15] & 0xff);
                int version = ((dataBytes[16] & 0xff) * 256) + (dataBytes[17] & 0xff);
                // The 256L factors keep the sum in long arithmetic: a first byte of 0xFF alone
                // gives 255 * 16777216 = 4278190080, which is beyond the int range.
                long version_date = ((dataBytes[18] & 0xff) * 256L * 256L * 256L) + ((dataBytes[19] & 0xff) * 256L * 256L) + ((dataBytes[20] & 0xff) * 256L) + (dataBytes[21] & 0xff);

                try {
                    getFactoryData.put("k2", k2);
                    getFactoryData.put("ntc_res", ntc_res);
                    getFactoryData.put("low_black_temperature", low_black_temperature);
                    getFactoryData.put("normal_temperature", normal_temperature);
                    getFactoryData.put("low_temperature", low_temperature);
                    getFactoryData.put("black_temperature", black_temperature);
                    getFactoryData.put("black_temperature", black_temperature);
                    getFactoryData.put("distance", distance_factory);
                    getFactoryData.put("ntc_temperature", ntc_temperature);
                    getFactoryData.put("version", version);
                    getFactoryData.put("version_date", version_date);
                    reporter.report(this.address, this.token, "action_get_factory_data", getFactoryData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 10:
                // Acknowledged before reading, as with id 8.
                this.sendAck(10);
                JSONObject resultPT_US = new JSONObject();
                int unitDataValue_US = dataBytes[0] & 0xff;

                try {
                    resultPT_US.put("unit", unitDataValue_US);
                    reporter.report(this.address, this.token, "action_pub_unit", resultPT_US.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Ids not listed above are passed through with their raw payload.
                handleDefaultPacket(packetId, i2, dataBytes);
                break;
        }
    }

    @Override
    public void onNewData(String uuid, byte[] value) {
    }

    /**
     * Reads one 16-byte record starting at index: five big-endian 16-bit values in bytes 0 to 9,
     * bytes 10 and 11 skipped, and a 32-bit TS in bytes 12 to 15 built in long arithmetic. index +
     * 15 must lie inside the array, which onPacket ensures by capping the record count. Example:
     * TS bytes 00 01 00 00 give 65536.
     */
    private JSONObject parseHistoryRecord(byte[] historyData, int index) {
        JSONObject item = new JSONObject();

        int Tbody = (((int) historyData[index] & 0xff) * 256) + ((int) historyData[index + 1] & 0xff);
        int Tobj = (((int) historyData[index + 2] & 0xff) * 256) + ((int) historyData[index + 3] & 0xff);
        int Tamb = (((int) historyData[index + 4] & 0xff) * 256) + ((int) historyData[index + 5] & 0xff);
        int Tex = (((int) historyData[index + 6] & 0xff) * 256) + ((int) historyData[index + 7] & 0xff);
        int distance = ((((int) historyData[index + 8] & 0xff) * 256) + ((int) historyData[index + 9] & 0xff));
        long measureDate = ((historyData[index + 12] & 0xff) * 256L * 256L * 256L) + ((historyData[index + 13] & 0xff) * 256L * 256L) + ((historyData[index + 14] & 0xff) * 256L) + ((historyData[index + 15] & 0xff));
        try {
            item.put("Tbody", Tbody);
            item.put("Tobj", Tobj);
            item.put("Tamb", Tamb);
            item.put("Tex", Tex);
            item.put("Distance", distance);
            item.put("TS", measureDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Sends a four-byte frame: lead byte -82 (0xAE), the low 8 bits of code, and two zero bytes.
     * Ids 8 and 10 use it to acknowledge pushed packets.
     */
    private void sendAck(int code) {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "ack");
        byte[] ackData = {(byte) -82, (byte) (code & 0xFF), 0, 0};
        this.transport.send(address, ackData);
    }

    // 上報錯誤
    private void reportError(int errorCode, String errorMessage, String errorDetail) {
        // The numeric code is sent as a string. Any exception from Analytics is printed and
        // swallowed, so packet handling continues after a failed log.
        try {
            Analytics.getInstance().logError(this.address, this.token, "" + errorCode, errorMessage, errorDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the handshake. Waits for 250, with 251, 253 and 254 also passed, are registered
     * before the identify frame is sent. The device's 251 reply then leads to the auth step in
     * onPacket.
     */
    public void requestIdentify() {
        byte[] writeBuffer;
        // 取鑑別資料
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "identify");
        waitForResponse(250, 4000L, 251, 253, 254);

        writeBuffer = buildIdentifyRequest((byte) -82);
        this.transport.send(address, writeBuffer);
    }

    /**
     * Sends the current page number and then advances it, so the first request after a reset asks
     * for page 0. The byte cast keeps only the low 8 bits, so page 256 goes out as 0. onPacket
     * calls this for each non-empty page, and any other caller advances the page as well.
     */
    public void requestNextHistory() {
        byte[] cmd = {-82, 6, (byte) packetIndex};
        this.transport.send(this.address, cmd);
        packetIndex++;
    }
}
