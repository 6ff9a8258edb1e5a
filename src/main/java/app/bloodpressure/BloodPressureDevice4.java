/*
 * Runs the serial protocol of a blood-pressure device: the constructor registers this handler as
 * the transport's listener and initialises the base handler, startIdentify opens a handshake, and
 * onDataReceived dispatches every incoming packet by command code. Most packets become JSON
 * payloads passed to the ActionSink under an event name, while zeroing and measurement results
 * also update the per-MAC ZeroingStateStore and may trigger an empty follow-up send. The
 * resultSent flag ties the two halves of a measurement together: a zeroing result (0x30) clears it
 * and the first result packet (0x36) sets it. The handshake continues through the 0xFB, 0xFD and
 * 0xFE replies, ending in a status callback or in a disconnect plus an error log.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import app.measure.MeasureManager;
import app.pressure.ZeroingStateStore;
import app.protocol.PacketSender;
import app.util.ByteUtils2;
import app.util.Crypto;
import app.util.LogHelper;

public class BloodPressureDevice4 extends BaseProtocolHandler implements DataListener2 {
    /**
     * Set by the first 0x36 result and cleared by each 0x30 zeroing result, so at most one result
     * is reported between two zeroing results.
     */
    private boolean resultSent = false;
    private final Connection connection;
    private PacketSender transport;
    private Context context;
    private String mac;
    private String type;
    private String position;
    private ActionSink reporter;
    private DeviceCallback listener;

    public BloodPressureDevice4(Context context, Connection connection, PacketSender transport, String deviceName, String mac, String type, String position, ActionSink reporter, DeviceCallback listener) {
        this.transport = transport;
        // The transport delivers packets through onDataReceived, so this listener must be set
        // before any command is sent.
        transport.setListener(this);

        this.context = context;
        this.mac = mac;
        this.type = type;
        this.position = position;
        this.reporter = reporter;
        this.listener = listener;
        this.connection = connection;

        init(reporter, mac, type, connection);
    }

    /**
     * Replies with the single byte 0xA1; onDataReceived calls this first for every packet whose
     * dataType is 0x00.
     */
    private void sendAck() {
        byte[] data = new byte[]{(byte) 0xA1};
        transport.send(data);
    }

    /**
     * Maps device error codes 0 to 16 to fixed English text; any other code, including negative
     * ones, gives an empty string.
     */
    private String getErrorDescription(int errorNumber) {
        String errorDescription = "";
        switch (errorNumber) {
            case 0:
                errorDescription = "Not find a suitable zero in 20s.";
                break;
            case 1:
                errorDescription = "Not find high pressure.";
                break;
            case 2:
                errorDescription = "Not find low pressure or the high pressure value is lower than the low pressure value.";
                break;
            case 3:
                errorDescription = "Pressurization fast.";
                break;
            case 4:
                errorDescription = "Pressurization slow.";
                break;
            case 5:
                errorDescription = "Pressure exceeds 300mmHg.";
                break;
            case 6:
                errorDescription = "Time of pressure greater than 15 mmHg exceeds 160s.";
                break;
            case 7:
                errorDescription = "EE read and write error.";
                break;
            case 8:
                errorDescription = "EE three backup data error.";
                break;
            case 9:
                errorDescription = "Retention.";
                break;
            case 10:
                errorDescription = "SPAN value error.";
                break;
            case 11:
                errorDescription = "CRC errors.";
                break;
            case 12:
                errorDescription = "Connect error.";
                break;
            case 13:
                errorDescription = "Low power tips.";
                break;
            case 14:
                errorDescription = "High or low pressure value of measurement exceeds the set upper limit.";
                break;
            case 15:
                errorDescription = "High or low pressure value of measurement exceeds the set lower limit.";
                break;
            case 16:
                errorDescription = "Arm movement during the measurement over the machine set point.";
                break;

        }
        return errorDescription;
    }

    /**
     * Sends an empty payload with a null target; the sequence that follows depends on how the
     * transport treats an empty frame.
     */
    private void restartMeasure() {
        transport.sendTo(null, new byte[]{});
    }

    /**
     * The numeric code is turned into a string for Analytics; any exception is printed and
     * swallowed, so a logging failure does not propagate into onDataReceived.
     */
    private void reportError(int error, String description, String errorName) {
        try {
            String errorCode = error + "";
            Analytics.getInstance().logError(mac, type, errorCode, description, errorName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least 5 bytes in data, otherwise reading data[4] throws
     * ArrayIndexOutOfBoundsException; the MeasureManager call runs before any byte is read.
     */
    private void reportOnlineResult(byte[] data) {
        MeasureManager.getInstance().report(1, null, "", mac);

        // Bytes are masked with 0xFF so values 128 to 255 stay positive, for example the byte 0xB4
        // reads as 180 rather than -76.
        int highPressure = data[0] & 0xFF;
        int lowPressure = data[1] & 0xFF;
        int pulse = data[2] & 0xFF;
        boolean correctResult = data[3] == 0 ? false : true;
        int pressure = data[4] & 0xFF;
        long dTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("high_pressure", highPressure + lowPressure);
            jsonObject.put("low_pressure", lowPressure);
            jsonObject.put("pulse", pulse);
            jsonObject.put("", correctResult ? 1 : 0);
            jsonObject.put("", pressure);
            String data1 = pulse + "";
            // The record id key is built from the MAC, the pulse value as text and the current
            // time in seconds, then encrypted before it goes into the payload.
            String key = ByteUtils2.buildDataKey(mac, data1, ByteUtils2.currentTimeSeconds());
            jsonObject.put("dataid", Crypto.encrypt(key));

            reporter.report(mac, type, "online_result_bp", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least 10 bytes: two pressure bytes followed by eight wave samples; beat is false
     * for 0x3C packets and true for 0x3D packets.
     */
    private void reportPulseWave(byte[] data, boolean beat) {
        int pressureValueH = data[0] & 0xFF;
        int pressureValueL = data[1] & 0xFF;

        // High byte first: bytes 0x08 and 0x00 give 8 * 256 + 0 = 2048.
        int pressureValue = pressureValueH * 256 + pressureValueL;
        // Integer scaling of the raw value: 2048 gives (614400 + 150) / 4096 = 150, and 4095 gives
        // 299.
        pressureValue = (pressureValue * 300 + 150) / 4096;

        byte[] waveData = new byte[8];
        for (int i = 2; i < 10; i++) {
            waveData[i - 2] = data[i];
        }
        // The eight unsigned samples become one bracketed, comma-separated string such as
        // "[12,0,255,3,4,5,6,7]", stored in the JSON as a string and not as an array.
        String waveDataString = "[";
        waveDataString += String.valueOf(waveData[0] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[1] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[2] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[3] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[4] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[5] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[6] & 0xFF) + ",";
        waveDataString += String.valueOf(waveData[7] & 0xFF) + "]";

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pressure", pressureValue);
            jsonObject.put("heartbeat", beat);
            jsonObject.put("pulse_wave", waveDataString);

            reporter.report(mac, type, "online_pulse_wave_bp", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same empty send as restartMeasure; it follows a successful waveform packet.
     */
    private void sendIdleCommand() {
        // 发送空指令
        transport.sendTo(null, new byte[]{});
    }

    /**
     * Gives command 0x20 its own name and leaves every other code to the base class.
     */
    @Override
    public String getCommandName(int command) {
        switch (command) {
            case 0x20: return "getBatteryLevel()";
            default: return super.getCommandName(command);
        }
    }

    public void startIdentify() {
        // Registers the expected replies before sending, so a reply that arrives quickly is not
        // missed; the 0xFB, 0xFD and 0xFE replies are handled in onDataReceived.
        waitFor(0xFA, 4000L, 0xFB, 0xFD, 0xFE);
        transport.sendTo(null, buildCommand((byte) 0xA1));
    }

    @Override
    public void onDataReceived(int command, int dataType, byte[] data) {
        // The acknowledgement goes out before the command is inspected, so even ignored or unknown
        // commands of data type 0x00 are acknowledged.
        if (dataType == 0x00) {
            sendAck();
        }

        // Every command reaches the base class through markCommand, including those that are
        // ignored below.
        markCommand(command);

        // One empty object is shared by all cases; each case adds only its own keys.
        JSONObject jsonObject = new JSONObject();
        switch (command) {
            case 0x20:
                // 电池电量
                int battery = data[0] & 0xFF;
                // Readings outside 1 to 100 are reported as 100, so a reported 0 or 150 both
                // become 100.
                if (battery <= 0 || battery > 100) {
                    battery = 100;
                }

                try {
                    jsonObject.put("mac", mac);
                    jsonObject.put("type", type);
                    jsonObject.put("battery", battery);

                    reporter.report(mac, type, "battery_abi", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x24:
                break;
            case 0x30:
                // 校零结果返回
                // Zeroing starts a new measurement, so its one result is reported too.
                resultSent = false;
                // Only bit 0 of the first byte counts: 0x01 and 0x03 mean success, 0x02 means
                // failure.
                boolean isSuccess = ((data[0] & 0x01) == 0x01);
                if (isSuccess) {
                    try {
                        jsonObject.put("type", type);

                        reporter.report(mac, type, "zero_over_bp", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 校零
                    ZeroingStateStore.getInstance().markZeroed(mac);

                    // The state is read back after marking it, and the empty send happens only if
                    // the store confirms the zeroed state.
                    boolean success = ZeroingStateStore.getInstance().isZeroed(mac);
                    if (success) {
                        restartMeasure();
                    }
                } else {
                    // A failed zeroing is reported as zeroing_bp and leaves the store and the
                    // transport untouched.
                    try {
                        jsonObject.put("type", type);

                        reporter.report(mac, type, "zeroing_bp", jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0x31:
            case 0x32:
                break;
            case 0x3B:
                // 上报关机
                try {
                    jsonObject.put("mac", mac);
                    jsonObject.put("type", type);

                    reporter.report(mac, type, "stop_device", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0x3C:
                // 测量波形数据返回结果
                reportPulseWave(data, false);
                // Success is taken from bit 0 of the last byte, so a packet with any other last
                // byte only produces the waveform report.
                isSuccess = ((data[data.length - 1] & 0x01) == 1);
                if (isSuccess) {
                    // 标记收到测量结果
                    ZeroingStateStore.getInstance().markMeasured(mac);

                    // As with zeroing, the empty send depends on the store confirming the measured
                    // state after it is marked.
                    boolean success = ZeroingStateStore.getInstance().isMeasured(mac);
                    if (success) {
                        sendIdleCommand();
                    }
                } else {
                    break;
                }
                break;
            case 0x3D:
                // 测量心搏波形数据返回结果
                reportPulseWave(data, true);
                // The heartbeat variant checks success the same way as 0x3C.
                isSuccess = ((data[data.length - 1] & 0x01) == 1);
                if (isSuccess) {
                    // 标记收到测量结果
                    ZeroingStateStore.getInstance().markMeasured(mac);

                    boolean success = ZeroingStateStore.getInstance().isMeasured(mac);
                    if (success) {
                        sendIdleCommand();
                    }
                } else {
                    break;
                }
                break;
            case 0x3E:
                // 实时压力数据返回结果
                int pressureValueH = data[0] & 0xFF;
                int pressureValueL = data[1] & 0xFF;

                // Same scaling as reportPulseWave, so live pressure and waveform pressure share
                // one scale.
                int pressureValue = pressureValueH * 256 + pressureValueL;
                pressureValue = (pressureValue * 300 + 150) / 4096;

                try {
                    jsonObject.put("pressure", pressureValue);

                    reporter.report(mac, type, "online_pressure_bp", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Duplicate 0x36 packets after the first are dropped until the next 0x30 zeroing
            // result clears resultSent.
            case 0x36:
                // 测量结果返回
                if (resultSent == false) {
                    resultSent = true;
                    reportOnlineResult(data);
                } else {
                    break;
                }
                break;
            case 0x38:
                // 测量异常数据返回
                // data[0] 有效, 异常码
                int error = data[0] & 0xFF;

                // The payload holds both the raw error number and its text from
                // getErrorDescription.
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("error_abi_num", error);
                    jsonObject.put("error_abi_description", getErrorDescription(error));

                    reporter.report(mac, type, "error_abi", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 0xFB:
                // Encodes the received data with the label "BPabi" and header 0xA1 and sends it
                // back as the next handshake step.
                byte[] syncTimePackage = encodePayload(data, "BPabi", (byte) 0xA1);

                // The wait is registered before sending, as in startIdentify.
                waitFor(0xFC, 4000L, 0xFD, 0xFE);
                transport.sendTo(null, syncTimePackage);
                break;
            case 0xFD:
                // The map carries subtype and position keys to the listener; position must not be
                // null, because equals is called on it.
                Map param = new HashMap();
                param.put("subtype", "");
                if (position.equals("")) {
                    param.put("position", "");
                    ZeroingStateStore.getInstance().clearZero(mac);
                } else if (position.equals("")) {
                    param.put("position", "");
                    ZeroingStateStore.getInstance().clearAbi(mac);
                } else if (position.equals("abi_unknown")) { // unknown
                    param.put("position", "unknown");
                }

                // Status 1 is reported with the map built above.
                listener.onStatus(mac, type, 1, 0, param);
                break;
            // The connection is closed before the failure is logged with code 1011 under the name
            // "certification".
            case 0xFE:
                // fail
                connection.disconnect();
                reportError(1011, "", "certification");
                break;

            default:
                // Unhandled commands are logged and passed to the base handler with their data
                // type and payload.
                LogHelper.log("", "no method");
                super.handleUnknown(command, dataType, data);
                break;
        }

        return;
    }

    /**
     * Notifications are ignored; this class works only through onDataReceived.
     */
    @Override
    public void onNotify(String serviceUUID, byte[] data) {

    }
}
