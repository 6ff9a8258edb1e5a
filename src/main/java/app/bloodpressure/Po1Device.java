package app.bloodpressure;

import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ByteUtils2;
import app.util.LogHelper;
import app.analytics.Analytics;
import app.ble.BlePacketTransport;
import app.device.Connection;
import app.device.DataListener2;
import app.device.DeviceCallback;
import app.transport.PacketSender;

/**
 * Turns frames from the device into JSON reports passed to the reporter, and runs the handshake
 * that identify starts, where the device's reply is answered until it ends in 253 or 254.
 */
public class Po1Device extends BaseDeviceHandler implements DataListener2 {
    private static final String TAG = ThermometerHandler.class.getSimpleName();
    private String deviceAddress = "";
    private String deviceKey = "";
    private Connection connection;
    private PacketSender transport;
    private String deviceName = "";
    private DeviceCallback listener;
    private ActionSink reporter;
    private Context context;


    /**
     * The dbData argument becomes the address and dbSV the key, while dbPID is only logged. The
     * transport gets this object as its listener, so incoming frames come back through onNewData,
     * and initBase receives that same transport.
     */
    public Po1Device(String name,
                     Context context,
                     Connection connection,
                     String dbData,
                     String dbPID,
                     String dbSV,
                     DeviceCallback listener,
                     ActionSink reporter) {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "Pt3sbtInsSet", name, dbData, dbPID, dbSV);
        this.deviceName = name;
        this.deviceAddress = dbData;
        this.deviceKey = dbSV;
        this.listener = listener;
        this.reporter = reporter;
        this.context = context;
        this.connection = connection;
        this.transport = new BlePacketTransport(context, connection, this.deviceAddress, (byte) 0xAC, this);
        this.initBase(reporter, dbData, dbSV, connection, this.transport, context);
    }
    /**
     * Formatting with Locale.ENGLISH keeps the decimal separator a dot, which Float.parseFloat
     * needs. For example, 1.26f with one place becomes "1.3" and then 1.3f.
     */
    private float roundToDecimals(float number, int decimalPlaces) {
        return Float.parseFloat(String.format(Locale.ENGLISH, "%." + decimalPlaces + "f", number));
    }

    /**
     * Any exception from analytics is caught and printed, so logging can't break message handling.
     * The action code is sent as a string.
     */
    private void trackEvent(int actionCode, String actionName, String actionType) {
        try {
            Analytics analytics = Analytics.getInstance();
            analytics.logEvent(deviceAddress, deviceKey, actionCode + "", actionName, actionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void identify() {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.INFO, "identify");
        // The expected replies 251, 253 and 254 are registered under 0xFA with a 4000 ms timeout
        // before the command goes out.
        this.awaitResponses(0xFA, 4000L, 251, 253, 254);
        byte[] deviceData = buildCommand((byte) 0xAC);
        transport.send(this.deviceAddress, deviceData);
    }

    @Override
    public void onMessage(String mac, byte[] message) {

    }

    @Override
    public void onNewData(int command, int len, byte[] data) {
        LogHelper.printMethodInfo(TAG, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("0x%02X", command), len, ByteUtils2.bytesToHex(data));
        String hexString = Integer.toHexString(command & 0xff);
        hexString.length();
        // Every command is marked received before dispatch, including ones the switch ignores.
        this.markReceived(command);
        switch (command) {
            case 238:
                JSONObject jsonError = new JSONObject();

                // The first byte is read unsigned, so 0xFF gives an error_id of 255 and not -1.
                int errorId = data[0] & 0xFF;
                try {
                    jsonError.put("error_id", errorId);

                    this.reporter.report(deviceAddress, deviceKey, "action_error_po1", jsonError.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 224:
                JSONObject jsonResponse = new JSONObject();

                // A blood oxygen byte of 127, a pulse of 255 or a pulse force of 0 makes the
                // method return with no report. A reading of 100 is stored as 99.
                int bo = data[0] & 0xFF;
                if (bo == 127) {
                    return;
                }
                if (bo == 100)
                    bo = 99;
                int pulse = data[1] & 0xFF;
                if (pulse == 255) {
                    return;
                }
                // The pulse force byte is in tenths, so a byte of 23 becomes 2.3, and
                // roundToDecimals trims float noise to one place.
                float pulse_force = (data[2] & 0xFF);
                pulse_force = pulse_force / 10.0F;
                if (pulse_force == 0F)
                    return;
                int pi = data[3] & 0xFF;
                // Integer division drops the remainder, so a byte of 57 reports pi 5.
                pi = pi / 10;
                JSONArray waveData = new JSONArray();
                // The wave points come from bytes 4 to 8, so this frame must hold at least 9 bytes
                // or the index fails.
                for (int i = 0; i < 5; i++) {
                    waveData.put(data[i+4] & 0xFF);
                }

                try {
                    jsonResponse.put("po1_blood_oxygen", bo);
                    jsonResponse.put("po1_pulse", pulse);
                    jsonResponse.put("po1_pulse_force", roundToDecimals(pulse_force, 1));
                    jsonResponse.put("po1_pi", pi);
                    jsonResponse.put("po1_wave", waveData);

                    this.reporter.report(deviceAddress, deviceKey, "action_bo_measurement", jsonResponse.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 225:
                JSONObject jsonBuzzer = new JSONObject();

                try {
                    jsonBuzzer.put("status", "success");

                    this.reporter.report(deviceAddress, deviceKey, "action_set_buzzer", jsonBuzzer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 226:
                JSONObject jsonGetBattery = new JSONObject();

                int battery = data[0] & 0xFF;
                try {
                    jsonGetBattery.put("battery", battery);

                    this.reporter.report(deviceAddress, deviceKey, "action_get_battery", jsonGetBattery.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 251:
                // The handshake's middle step encrypts the received bytes with the device key and
                // sends them back. It now waits under 0xFC for only 253 or 254.
                byte[] temp = encrypt(data, deviceKey, (byte) 0xAC);
                this.awaitResponses(0xFC, 4000L, 253, 254);
                transport.send(this.deviceAddress, temp);
                break;

            case 253:
                // A 253 reply tells the listener the handshake ended with status 1 and no payload.
                this.listener.onEvent(deviceAddress, deviceKey, 1, 0, null);
                break;

            case 254:
                // A 254 reply closes the connection and logs analytics event 1011.
                this.connection.disconnect();
                trackEvent(1011, "FE", "certification");
                break;
        }
    }
}
