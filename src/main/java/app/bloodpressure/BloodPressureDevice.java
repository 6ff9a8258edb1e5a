/*
 * Turns incoming messages from a blood-pressure cuff into JSON events for an ActionSink, tagged
 * with this device's id and type. onNewData gets each command code with its payload, records the
 * code with the DeviceProtocol and picks a handler. The live codes 0x30, 0x32, 0x3C, 0x3D and 0x3E
 * also start a 4000 ms response wait through the protocol. Once a result, error or stop code sets
 * the inherited resultReceived flag, further live codes are dropped. Codes not handled here go to
 * BaseDevice.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import w8.Connection;
import w8.DeviceCallback;
import app.util.ByteUtils2;
import app.util.Crypto;
import app.util.LogHelper;
import y8.MeasureManager;

public class BloodPressureDevice extends BaseDevice {
    private String logTag = "A1InsSet_Bp3l";
    /**
     * Sequence byte of the previous pulse-wave packet. parsePulseWave compares the next packet
     * against it to decide how many samples to read. It starts at 0.
     */
    private int lastStatus = 0;
    private DeviceProtocol protocol;

    public BloodPressureDevice(Context context, Connection connection, String deviceId, String type, String unused1, ActionSink sink, DeviceCallback callback, boolean unused2, DeviceProtocol protocol) {
        super(context, connection, deviceId, type, unused1, sink, callback, unused2, protocol);
        LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.INFO, "A1InSet_KN550BT  Constructor", deviceId, type, unused1);
        this.protocol = protocol;
    }

    /**
     * Byte 0 is a packet sequence number, bytes 1–2 are a big-endian raw pressure scaled the same
     * way as in handlePressure, and the remaining bytes are wave samples. b is sent as the
     * "heartbeat" flag: false for code 0x3C, true for 0x3D.
     */
    private void parsePulseWave(byte[] rawData, boolean b) {
        int sequence = rawData[0] & 0xFF;
        int temp = ((rawData[1] & 0xFF) * 256 + (rawData[2] & 0xFF)) * 300 + 150;
        int pressureVal = temp / 4096;
        String pulseWave = "";
        // A packet is in order if its sequence is 0 (unless the last one was 255) or exactly one
        // more than the last, e.g. last 4, now 5. Then only 5 samples, bytes 3–7, are sent. A 255
        // followed by 0 fails both tests, because 255 + 1 is 256.
        if ((sequence == 0 && lastStatus != 255) || sequence == lastStatus + 1) {
            int[] waveArray = new int[5];
            for (int i = 0; i < 5; i++) {
                waveArray[i] = rawData[i + 3] & 0xFF;
            }
            pulseWave = "[" + String.valueOf(waveArray[0] & 0xFF) + "," +
                    String.valueOf(waveArray[1] & 0xFF) + "," +
                    String.valueOf(waveArray[2] & 0xFF) + "," +
                    String.valueOf(waveArray[3] & 0xFF) + "," +
                    String.valueOf(waveArray[4] & 0xFF) + "]";
        } else {
            // Any other sequence reads 10 samples, bytes 3–12, so the payload must hold at least
            // 13 bytes. They are sent with the second five first: indexes 5–9, then 0–4.
            int[] waveArray = new int[10];
            for (int i = 0; i < 10; i++) {
                waveArray[i] = rawData[i + 3] & 0xFF;
            }
            pulseWave = "[" + String.valueOf(waveArray[5] & 0xFF) + "," +
                    String.valueOf(waveArray[6] & 0xFF) + "," +
                    String.valueOf(waveArray[7] & 0xFF) + "," +
                    String.valueOf(waveArray[8] & 0xFF) + "," +
                    String.valueOf(waveArray[9] & 0xFF) + "," +
                    String.valueOf(waveArray[0] & 0xFF) + "," +
                    String.valueOf(waveArray[1] & 0xFF) + "," +
                    String.valueOf(waveArray[2] & 0xFF) + "," +
                    String.valueOf(waveArray[3] & 0xFF) + "," +
                    String.valueOf(waveArray[4] & 0xFF) + "]";
        }
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("pressure", pressureVal);
            jsonData.put("wave", pulseWave);
            jsonData.put("heartbeat", b);
            sink.send(deviceId, deviceType, "online_pulsewave_bp", jsonData.toString());
        } catch (Exception e) {
            LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
        // Updated only after sending, so the check above always compares against the previous
        // packet.
        lastStatus = sequence;
    }

    private void handleBattery(byte[] rawData) {
        int batteryLevel = rawData[0] & 0xFF;
        // The byte is read as unsigned 0–255, so 0 and anything over 100 are reported as full
        // (100).
        if (batteryLevel <= 0 || batteryLevel > 100) batteryLevel = 100;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("battery", batteryLevel);
            sink.send(deviceId, deviceType, "battery_bp", jsonData.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void handlePressure(byte[] rawData) {
        // raw is bytes 0–1 read big-endian, and pressure = (raw * 300 + 150) / 4096 using integer
        // division. E.g. bytes 0x08 0x00 give raw 2048, then 2048 * 300 + 150 = 614550, and 614550
        // / 4096 = 150.
        int temp = ((rawData[0] & 0xFF) * 256 + (rawData[1] & 0xFF)) * 300 + 150;
        int pressureVal = temp / 4096;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("pressure", pressureVal);
            sink.send(deviceId, deviceType, "online_pressure_bp", jsonData.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void handleResult(byte[] rawData) {
        // MeasureManager is notified with status 1 before any parsing, so it is told even if
        // building the JSON throws.
        MeasureManager.getInstance().notifyStatus(1, null, deviceType, deviceId);
        int sys = rawData[0] & 0xFF;
        int dia = rawData[1] & 0xFF;
        int heartRate = rawData[2] & 0xFF;
        int arhy = rawData[3] & 0xFF;
        int hsd = rawData[4] & 0xFF;
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("sys", sys + dia);
            jsonData.put("dia", dia);
            jsonData.put("heartRate", heartRate);
            // Any nonzero flag byte counts as true; the same holds for hsd below.
            if (arhy == 0) jsonData.put("arrhythmia", false);
            else jsonData.put("arrhythmia", true);
            if (hsd == 0) jsonData.put("hsd", false);
            else jsonData.put("hsd", true);
            // In sys + heartRate + dia + "" the three ints are added before the string is formed,
            // so 120, 70 and 80 give "270". That string, the device id and the current time in
            // seconds are combined and encoded as the result's dataID.
            jsonData.put("dataID", Crypto.encode(ByteUtils2.buildKeySuffixed(deviceId, sys + heartRate + dia + "", ByteUtils2.currentTimeSeconds())));
            sink.send(deviceId, deviceType, "online_result_bp", jsonData.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    /**
     * The error byte is sent unchanged, together with the text the inherited getErrorDescription
     * gives for it.
     */
    private void handleError(byte[] rawData) {
        int error = rawData[0] & 0xFF;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", deviceType);
            jsonData.put("error", error);
            jsonData.put("description", getErrorDescription(error));
            sink.send(deviceId, deviceType, "error_bp", jsonData.toString());
        } catch (JSONException e) {
            LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    @Override
    public void onNewData(int commandCode, int length, byte[] rawData) {
        LogHelper.printMethodInfo(logTag, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("0x%02X", commandCode), length, ByteUtils2.bytesToHex(rawData));
        // Every code is recorded before dispatch, including codes passed on to the superclass.
        protocol.recordCommand(commandCode);
        switch (commandCode) {
            case 0x20:
                handleBattery(rawData);
                break;
            case 0x30:
                if (!resultReceived) {
                    // The first argument is the current code in decimal (48 = 0x30), followed by a
                    // 4000 ms timeout. The rest are decimal codes too: 50, 59, 56 and 55 are 0x32,
                    // 0x3B, 0x38 and 0x37.
                    protocol.waitForResponse(48, 4000L, 48, 50, 59, 56, 55);
                    sink.send(deviceId, deviceType, "zoreing_bp", new JSONObject().toString());
                }
                break;
            case 0x32:
                if (!resultReceived) {
                    protocol.waitForResponse(50, 4000L, 50, 62, 59, 56, 55);
                    // Codes 0x32 and 0x38 are echoed back to the device as a single code byte
                    // through sendCommand.
                    sendCommand((byte) commandCode);
                    sink.send(deviceId, deviceType, "zoreover_bp", new JSONObject().toString());
                }
                break;
            case 0x36:
                // Set before handling so that live codes arriving later are ignored. Codes 0x38
                // and 0x3B set it the same way.
                resultReceived = true;
                handleResult(rawData);
                break;
            case 0x38:
                resultReceived = true;
                handleError(rawData);
                sendCommand((byte) commandCode);
                break;
            case 0x3C:
                if (!resultReceived) {
                    protocol.waitForResponse(60, 4000L, 60, 61, 62, 54, 59, 56, 55, 255);
                    parsePulseWave(rawData, false);
                }
                break;
            case 0x3D:
                if (!resultReceived) {
                    protocol.waitForResponse(61, 4000L, 60, 61, 62, 54, 59, 56, 55, 255);
                    parsePulseWave(rawData, true);
                }
                break;
            case 0x3E:
                if (!resultReceived) {
                    protocol.waitForResponse(62, 4000L, 62, 60, 61, 59, 56, 55, 255);
                    handlePressure(rawData);
                }
                break;
            case 0x3B:
                resultReceived = true;
                sink.send(deviceId, deviceType, "stop", null);
                break;
            // 0x37 does not set resultReceived, so live codes that arrive after it are still
            // handled.
            case 0x37:
                sink.send(deviceId, deviceType, "interrupted_bp", null);
                break;
            default:
                super.onNewData(commandCode, length, rawData);
                break;
        }
    }
}
