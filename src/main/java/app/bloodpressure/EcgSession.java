/*
 * Runs one ECG device session. It sends the verification request, answers the device's
 * verification challenge, and turns each incoming command into a JSON notification on the action
 * sink. The constructor wires an Ecg3Protocol to this object, so parsed packets come back through
 * onCommandReceived, where the command byte is mapped to a CommandCode and dispatched. Online
 * sample packets are checked for index gaps and length, then passed through a lazily created
 * ECGOnline filter whose samples and heart rate go out as "action_sync_online_data". The electrode
 * status is shared between the two paths: a status of 1 makes the next online packet restart the
 * filter.
 */
package app.bloodpressure;

import android.content.Context;

import com.ihealth.communication.base.ecg.ECGOnline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import app.measure.MeasureManager;
import app.protocol.Ecg3Protocol;
import app.protocol.PacketSender;
import app.util.ByteUtils2;
import app.util.LogHelper;

public class EcgSession extends BaseProtocolHandler implements DataListener2 {

    private PacketSender protocol;
    private ActionSink resultCallback;
    private DeviceCallback verifyCallback;

    private Connection device;
    private Context context;

    /**
     * Index of the last online-data packet, taken from the serviceId argument. The value -1 means
     * none has arrived yet, so the first packet always counts as sequential.
     */
    private int lastPacketIndex = -1;

    /**
     * Stays null until the first online packet, when processOnlineData creates and initializes it.
     */
    ECGOnline ecgOnline;//online ecg protocol parser class

    private String deviceName = "";
    private String deviceMac = "";
    private String userId = "";

    public EcgSession(String deviceName, Connection device, Context context, String mac,String userId, DeviceCallback callback, ActionSink action) {
        this.deviceName = deviceName;
        this.device = device;
        // Passing this object as the listener routes every parsed packet back to
        // onCommandReceived. 0xab is the same command byte that every packet built in this class
        // starts with.
        this.protocol = new Ecg3Protocol(context, device, mac, (byte) 0xab, this);
        this.context = context;
        this.deviceMac = mac;
        this.userId = userId;
        this.resultCallback = action;
        this.verifyCallback = callback;
        setDefaultTimeoutInterval(action, mac,userId, device, protocol, context);
    }

    /**
     * Analytics failures are swallowed, so a reporting problem cannot interrupt packet handling.
     * The numeric code is sent as a decimal string, for example 2001 becomes "2001".
     */
    private void reportError(int code, String info, String data){
        try {
            Analytics.getInstance().report(deviceMac, userId, code+"", info, data);
        } catch (Exception e) {
        }
    }

    /**
     * Filters online ECG samples and reports them together with the heart rate
     */
    private void processOnlineData(byte[] data) {
        if (ecgOnline == null) {
            ecgOnline = new ECGOnline();
            ecgOnline.onlineInit();
        }
        // A stored status of 1 (electrode loss) restarts the filter with onlineInit before this
        // packet is filtered. The status is then cleared, so the restart happens once per loss
        // report.
        if (electrodeStatus == 1) {
            ecgOnline.onlineInit();
            electrodeStatus = 0;
        }
        int result = ecgOnline.onlineDataFiltering(data);

        int heartRate = 0;
        // Bit 0x02 of the filter result signals a heart-rate value; without it "hr" is sent as 0.
        if ((result & 0x02) != 0) {
            heartRate = ecgOnline.getOnlineHR();
        }

        // Bit 0x01 signals that filtered samples are ready. When it is clear, nothing is sent for
        // this packet even if a heart rate was read.
        if ((result & 0x01) != 0) {
            float[] onlineData = ecgOnline.getOnlineData();
            JSONArray dataArray = new JSONArray();
            JSONObject resultObject = new JSONObject();

            // Samples are copied in order, so the array keeps the filter's output order.
            for (int i = 0, len = onlineData.length; i < len; i++) {
                dataArray.put(Float.valueOf(onlineData[i]));
            }

            try {
                resultObject.put("hr", heartRate);
                resultObject.put("data", dataArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultCallback.onNotify(deviceMac, userId, "action_sync_online_data", resultObject.toString());
        }

    }

    /**
     * Expected indices advance by 2 and wrap at 256. With lastPacketIndex 254 the expected value
     * is 256, so an index of 0 also matches through 256 - 256. With 255 the expected value is 257,
     * so 1 matches.
     */
    private boolean isSequentialPacket(int newIndex) {
        int sequential = (lastPacketIndex + 2);

        if (newIndex == sequential
                || newIndex == sequential - 256
                || lastPacketIndex == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Code definition of command for result callback data
     */
    private static enum CommandCode {
        Unknown(0x00),
        Verification_Feedback(0xfb),
        Verification_Success(0xfd),
        Verification_Failed(0xfe),
        SetTime_Success(0xa1),
        StartMeasure_Success(0xa2),
        Online_Data(0xa3),
        StopMeasure_Success(0xa4),
        Electrode_Status(0xa5),
        GetBattery_Success(0xa6);

        int code = 0;

        private CommandCode(int code) {
            this.code = code;
        }

        /**
         * Linear search over the enum values. Any code not listed maps to Unknown, which
         * onCommandReceived logs but has no case for.
         */
        static public CommandCode fromCode(int code) {
            for (CommandCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return Unknown;
        }

        @Override
        public String toString() {
            // Prints the name and the code in hex, for example "Online_Data(0xA3)".
            return String.format("%s(0x%02X)", this.name(), this.code);
        }
    }

    @Override
    public void onRawData(String mac, byte[] raw) {
    }

    @Override
    public void onCommandReceived(int command, int serviceId, byte[] data) {
        CommandCode cc = CommandCode.fromCode(command);
        if (cc == CommandCode.Unknown) {
            LogHelper.printMethodInfo("ECG3InsSet", LogHelper.LogLevel.DEBUG, "haveNewData", String.format("Command(0x%02X)", command), serviceId, ByteUtils2.bytesToHex(data));
        } else {
            LogHelper.printMethodInfo("ECG3InsSet", LogHelper.LogLevel.DEBUG, "haveNewData", cc, serviceId, ByteUtils2.bytesToHex(data));
        }

        // Called for every received command, including unknown ones, before the switch runs.
        updateLastRespTime(command);
        byte cmd;
        // Branches that add no fields send "{}" as the payload.
        JSONObject jsonObject = new JSONObject();
        switch (cc) {
            case Verification_Feedback:
                cmd = (byte) 0xab; // Assemble certificate request command package
                // The reply is built from the device's challenge bytes and the user id. The
                // timeout is started before the reply is sent.
                byte[] payload = buildVerificationResponse(data, userId, cmd);
                startTimeout(252, 4000, 253, 254);
                protocol.sendData(deviceMac, payload);
                break;
            case Verification_Success:
                // This is the only place a completed verification reaches the device callback.
                verifyCallback.onStateChanged(deviceMac, userId, 1, 0, null);
                break;
            case Verification_Failed:
                // On failure the connection is dropped and the failure is reported with code 1011.
                device.disconnect(deviceMac);
                reportError(1011, "FE", "certification");
                break;
            case SetTime_Success:
                resultCallback.onNotify(deviceMac, userId, "action_set_time", jsonObject.toString());
                break;
            case StartMeasure_Success: {
                resultCallback.onNotify(deviceMac, userId, "action_start_online_measurement", jsonObject.toString());
                MeasureManager.getInstance().onMeasureStarted(1, null, userId, deviceMac);
                break;
            }
            case StopMeasure_Success: {
                //Report that the measurement has stopped
                resultCallback.onNotify(deviceMac, userId, "action_stop_online_measurement", jsonObject.toString());
                break;
            }
            case Electrode_Status:
                // The first payload byte is read as unsigned (0 to 255) and stored so
                // processOnlineData can react to electrode loss.
                int errorNumber = data[0] & 0xff;
                electrodeStatus = errorNumber;

                //Acknowledge the status unless it reports electrode loss
                if (errorNumber != 1) {
                    // Every status except 1 is acknowledged by echoing it back as [0xab, command].
                    // An electrode loss gets no acknowledgement.
                    sendElectrodeAck((byte) command);
                }
                // Codes 0 to 3 go out as ordinary status events. Codes 4 and above go out as
                // "action_error"; for example, 6 yields error_number 6 with "Low Power.", and
                // codes above 7 get "Unknown".
                if (errorNumber < 4) {
                    try {
                        jsonObject.put("status", errorNumber);
                        jsonObject.put("description", describeElectrodeStatus(errorNumber));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onNotify(deviceMac, userId, "action_electrode_status", jsonObject.toString());
                } else {
                    try {
                        jsonObject.put("error_number", errorNumber);
                        jsonObject.put("description", describeElectrodeStatus(errorNumber));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onNotify(deviceMac, userId, "action_error", jsonObject.toString());
                }
                break;
            case GetBattery_Success:
                int battery = data[0] & 0xff;
                try {
                    jsonObject.put("battery", battery);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultCallback.onNotify(deviceMac, userId, "action_get_battery", jsonObject.toString());
                break;
            case Online_Data: //online data
                // A gap is only reported to analytics. The packet is still processed and its index
                // stored, so one lost packet produces a single report instead of one for every
                // later packet.
                if (!isSequentialPacket(serviceId)) {//Checking for packet lost
                    reportError(2001, "lose online  packet " + lastPacketIndex + " " + serviceId, "A3");
                }
                lastPacketIndex = serviceId;
                //Data validation check
                if (data.length != 12) {
                    // Payloads that are not exactly 12 bytes are reported to both the sink and
                    // analytics, then skipped so they never reach the filter.
                    LogHelper.warn("ECG3InsSet", "data Length less than 12");
                    try {
                        jsonObject.put("description", "data length error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onNotify(deviceMac, userId, "action_error", jsonObject.toString());
                    reportError(2001, "data length error < 12", "A3");
                    break;
                }
                //ECG processing algorithms
                processOnlineData(data);
                break;
        }
    }

    /**
     * Last electrode status received. It is written in onCommandReceived and read and cleared in
     * processOnlineData.
     */
    private int electrodeStatus = 0; //Electrode status
    private void sendElectrodeAck(byte command) {
        try {
            // The acknowledgement is two bytes: the 0xab command byte followed by the command
            // being acknowledged. Send failures are caught and only printed.
            byte[] pack = new byte[]{
                    (byte) 0xab, // Command and correspond with received command
                    command
            };
            protocol.sendData(deviceMac, pack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an electrode status code to its description
     */
    private String describeElectrodeStatus(int status) {
        // Codes 1 to 3 are electrode events and 4 to 7 are device errors. Any other value,
        // including 0, maps to "Unknown".
        switch (status) {
            case 1: {
                return "Electrode Loss.";
            }
            case 2: {
                return "Electrode Loss Recovery.";
            }
            case 3: {
                return "Electrode Loss Timeout.";
            }
            case 4: {
                return "SDCard Communication Error.";
            }
            case 5: {
                return "Collection Module Error.";
            }
            case 6: {
                return "Low Power.";
            }
            case 7: {
                return "Device Memory Full.";
            }
            default: {
                return "Unknown";
            }
        }
    }

    public void startVerification() {
        // The timeout is started before the request is sent, in the same order as the verification
        // reply in onCommandReceived.
        startTimeout(250,
                4000,
                251,
                253,
                254);
        byte[] authPack = buildVerificationRequest((byte) 0xab);
        protocol.sendData(deviceMac, authPack);
    }
}
