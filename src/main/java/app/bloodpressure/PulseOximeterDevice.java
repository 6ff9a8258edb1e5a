/*
 * Drives a pulse oximeter over an Ecg3Protocol sender whose header byte is 0xAC, and reports live
 * readings, final results, offline records, battery and handshake status to the ActionSink and
 * DeviceCallback. Each live packet (0xA7) is reported at once and restarts a 1200 ms result timer,
 * so a final result goes out only after live packets stop. Offline records come in two packet
 * halves, 0xAB then 0xAC, joined into dataBlocks; 0xAD starts a 300 ms timer that builds one
 * upload from those blocks and clears them. Several commands are acknowledged by sending their own
 * code back, and the handshake started by identify ends at 0xFD with a time sync and status 1, or
 * at 0xFE with status 2.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.analytics.AppConfig;
import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import app.measure.MeasureManager;
import app.protocol.Ecg3Protocol;
import app.util.ByteUtils2;
import app.util.Crypto;
import app.util.LogHelper;
import auth.license.LicenseAuthenticator;
import model.LicenseModel;

public class PulseOximeterDevice extends BaseProtocolHandler implements DataListener2 {

    private String macAddress;
    private String type;
    private DeviceCallback callback;
	private ActionSink reporter;
	private Context context;
	private String appKey;
	private Ecg3Protocol sender;
    /**
     * Whole offline records, filled by 0xAC packets on the receive path and read and cleared by
     * the 300 ms task on the timer's thread.
     */
    private List<byte[]> dataBlocks = new ArrayList<>();
    /**
     * Each field holds at most one pending timer; the start methods cancel the previous one before
     * creating a new one.
     */
    private Timer adTimer, resultTimer;
    private TimerTask adTimerTask, resultTimerTask;
    /**
     * partialData holds the first half of an offline record between its 0xAB and 0xAC packets;
     * lastLiveData is the previous 0xA7 payload.
     */
    private byte[] partialData, lastLiveData;
    private String productName;
    /**
     * Set by each live packet and cleared when the result timer fires.
     */
    private boolean liveActive = false;
    private boolean autoStart;
    /**
     * Static, so every instance appends to the same list.
     */
    private static ArrayList<String> liveDataLog = new ArrayList<String>();

    public PulseOximeterDevice(String pn, Context context, Connection connection,
                               String mac, String appKey, String type, DeviceCallback listener, ActionSink sink) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "", pn, mac, appKey, type);

        productName = pn;
        macAddress = mac;
        this.type = type;
        callback = listener;
        reporter = sink;
        this.context = context;
        this.appKey = appKey;

        // The sender is built with this object as its listener, and the base handler gets the same
        // sender.
        sender = new Ecg3Protocol(context, connection, mac, (byte) 0xAC, this);
        initWithSender(sink, mac, type, connection, sender, context);

        // When AppConfig is enabled and a license is loaded that forbids data upload, the
        // constructor returns before the offline sync; a null license does not stop it.
        if (AppConfig.enabled) {
            LicenseModel model = LicenseAuthenticator.currentLicense;
            if (model != null && !model.isEnableUploadData()) {
                return;
            }
        }
        // The sync runs on its own thread, so the constructor returns without waiting for it.
        startOfflineSync();
    }

    private void startAdTimer() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "startAdTimer");

        // Cancelling first means several 0xAD packets within 300 ms lead to only one upload.
        cancelAdTimer();

        adTimer = new Timer();
        adTimerTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    JSONObject uploadObject = new JSONObject();

                    // A null result from buildOfflineData is reported as noOfflineData_po with an
                    // empty JSON object.
                    String jsonString = OximeterDataHelper.buildOfflineData(context, type, macAddress, appKey, dataBlocks);
                    if (jsonString == null) {
                        reporter.report(macAddress, type, "noOfflineData_po", uploadObject.toString());
                    } else {
                        reporter.report(macAddress, type, "offlineData_po", jsonString);
                    }
                } catch (JSONException e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }

                // The blocks are cleared after either report or a JSONException, so the next
                // offline transfer starts empty.
                dataBlocks.clear();
            }
        };
        adTimer.schedule(adTimerTask, 300);
    }

    private void startOfflineSync() {
        Thread thread = new Thread() {
            public void run() {
                super.run();

                OximeterDataHelper.syncOfflineData(
                        context,
                        macAddress
                );
            }
        };
        thread.start();
    }

    private void reportError(int errorCode, String errorName, String methodName) {
        try {
            String error = errorCode + "";
            Analytics.getInstance().logError(macAddress, type, error, errorName, methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every 0xA7 packet; the cancel at its start means the task fires only 1200 ms
     * after the last live packet, with that packet's data. Packets at 0, 500 and 900 ms give one
     * result at 2100 ms from the 900 ms packet.
     */
    private void startResultTimer(final byte[] liveData) {
        cancelResultTimer();

        resultTimer = new Timer();
        resultTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer first, so that Timer's thread ends after this
                // run.
                cancelResultTimer();
                MeasureManager.getInstance().report(1, null, type, macAddress);

                liveActive = false;

                // Nothing is reported if the device is no longer in DeviceRegistry, though
                // MeasureManager has already been told and liveActive is cleared.
                if (DeviceRegistry.getInstance().getDevice(macAddress) == null) {
                    return;
                }

                try {
                    int[] values = OximeterDataHelper.parseValues(liveData);
					JSONObject j = OximeterDataHelper.toJson(values);
					String data = values[0] + "";
					// The record id key uses the MAC, the first parsed value as text and the
					// current time in seconds, and is encrypted into dataID.
					String key = ByteUtils2.buildRecordKey(macAddress, data, ByteUtils2.currentTimeSeconds());
					assert j != null;
					j.put("dataID", Crypto.encrypt(key));

                    reporter.report(macAddress, type, "resultData_po", j.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
            }
        };
        resultTimer.schedule(resultTimerTask, 1200);
    }

    /**
     * Both cancel methods stop the task and the timer and null the fields, so calling them with
     * nothing pending does nothing.
     */
    private void cancelAdTimer() {
        if (adTimerTask != null) {
            adTimerTask.cancel();
            adTimerTask = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    private void cancelResultTimer() {
        if (resultTimerTask != null) { resultTimerTask.cancel(); }
        if (resultTimer != null) { resultTimer.cancel(); }

        resultTimer = null;
        resultTimerTask = null;
    }

    /**
     * Builds a two-byte frame of the 0xAC header and the command code; the handlers below use it
     * to send a received command's code back.
     */
    private void sendCommand(byte command) {
        byte[] commandData = new byte[] {(byte) 0xAC, command};
        sender.sendTo(macAddress, commandData);
    }

    /**
     * Sends an empty payload to the device; this is the reply to a non-zero offline record count.
     */
    private void sendIdleCommand() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "");

        // 发送空指令
        sender.sendTo(macAddress, new byte[]{});
    }

    /**
     * The flag is only stored here; the frame sent is header 0xAC, command 0xA2, then six time
     * bytes in the default time zone.
     */
    public void syncTime(boolean bAutoStart) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "");

        autoStart = bAutoStart;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Years are sent as an offset from 2000, with 0 as the floor, so year 2000 + n goes out as
        // n.
        Integer year = calendar.get(Calendar.YEAR) - 2000;
        if (year < 0) {
            year = 0;
        }

        // Calendar.MONTH counts from 0, so January, 0, is sent as 1.
        Integer month = calendar.get(Calendar.MONTH) + 1;
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        Integer second = calendar.get(Calendar.SECOND);

        // 发送时间同步指令
        byte[] commandData = new byte[]{(byte) 0xAC, (byte) 0xA2, year.byteValue(), month.byteValue(), day.byteValue(),
                hour.byteValue(), minute.byteValue(), second.byteValue()};
        sender.sendTo(macAddress, commandData);
    }

    public void identify() {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.INFO, "identify");

        // As in the blood-pressure handler, the expected replies are registered before the
        // identify command is sent.
        waitFor(0xFA, 4000L, 0xFB, 0xFD, 0xFE);
        sender.sendTo(macAddress, buildCommand((byte) 0xAC));
    }

    @Override
    public void onDataReceived(int command, int dataType, byte[] data) {
        LogHelper.printMethodInfo("", LogHelper.LogLevel.DEBUG, "haveNewData", String.format("", command), dataType, ByteUtils2.bytesToHex(data));
        int step = (command & 0xff);
        int commandLength = Integer.toHexString(step).length();

        // markCommand runs for every command before the switch, including ignored ones.
        markCommand(command);

        switch (command) {
            case 0xA1:
                break;
            case 0xC1:
                // The battery byte is signed, so raw values above 127 show up negative in the
                // report.
                byte battery = data[0];

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("battery", battery);

                    reporter.report(macAddress, type, "battery_po", jsonObject.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
            case 0xA2:
                // When upload is forbidden by a loaded license, the method returns here and no
                // live sync thread is started.
                if (AppConfig.enabled) {
                    LicenseModel model = LicenseAuthenticator.currentLicense;
                    if (model != null && !model.isEnableUploadData()) {
                        return;
                    }
                }

                // The live data sync runs on a new thread, so the receive path is not blocked by
                // it.
                Thread thread = new Thread() {
                    public void run() {
                        super.run();
						OximeterDataHelper.syncLiveData(context, macAddress);
                    }
                };
                thread.start();
                break;
            case 0xA5:
                // Reported with an empty string as payload, not a JSON object.
                reporter.report(macAddress, type, "ready_measure_po", "");
                break;
            case 0xA6:
				sendCommand((byte) 0xA6);
                break;
            case 0xA7:
                try {
                    int[] values = OximeterDataHelper.parseValues(data);
                    // Bytes 5 to 7 of the previous live packet are appended to the static log as
                    // signed decimal text; that packet needs at least 8 bytes.
                    if (lastLiveData != null) {
                        for (int i = 0; i < 3; i++) {
                            String s = lastLiveData[i + 5] + "";
                            liveDataLog.add(s);
                        }
                    }

					JSONObject j = OximeterDataHelper.toJson(values);
					assert j != null;

                    reporter.report(macAddress, type, "liveData_po", j.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }

                // These run even if parsing or reporting above throws, so a bad packet still
                // restarts the result timer with its own data.
                lastLiveData = data;
                liveActive = true;
                startResultTimer(data);
                break;
            // data[0] is the count of stored records: 0 reports noOfflineData_po, any other value,
            // including a negative byte, gets the empty send.
            case 0xA9:
                // 获取离线数据条数
                if (data[0] == 0) {
                    // 无离线数据
                    try {
                        jsonObject = new JSONObject();
                        reporter.report(macAddress, type, "noOfflineData_po", jsonObject.toString());
                    } catch (Exception e) {
                        LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                    }
                } else {
					sendIdleCommand();
                }
                break;
            case 0xAA:
                break;
            case 0xAB:
				// The acknowledgement goes out first, then this packet starts a new partial
				// record.
				sendCommand((byte) 0xAB);

                partialData = ByteUtils2.concatBytes(null, data);
                break;
            case 0xAC:
				// Joins the second half to the saved first half and stores the whole record;
				// partialData is then cleared so the next record starts fresh.
				sendCommand((byte) 0xAC);

                byte[] packet2Data = ByteUtils2.concatBytes(partialData, data);
                dataBlocks.add(packet2Data);

                partialData = null;
                break;
            case 0xAD:
				// The end-of-transfer command is acknowledged, then the 300 ms upload timer starts
				// or restarts.
				sendCommand((byte) 0xAD);

				startAdTimer();
                break;
            case 0xC6:
                // 0xC6 battery info is reported without an acknowledgement, while 0xC7 below sends
                // its code back first.
                battery = data[0];
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("get_device_info_battery_status", battery);

                    reporter.report(macAddress, type, "action_get_device_info", jsonObject.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
            case 0xC7:
                sendCommand((byte) 0xC7);
                battery = data[0];
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("notify_device_info_battery_status", battery);

                    reporter.report(macAddress, type, "action_notify_device_info", jsonObject.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
            case 0xFB:
                // The received data is encoded with the device type as its label and the 0xAC
                // header, and sent back as the next handshake step.
                byte[] factoryResetData = this.encodePayload(data, this.type, (byte) 0xAC);

                // As in identify, the wait for 0xFC is registered before the reply is sent.
                waitFor(0xFC, 4000L, 0xFD, 0xFE);
                sender.sendTo(macAddress, factoryResetData);
                break;
            case 0xFD:
                // success
				syncTime(false);
                // The time sync is sent before the listener hears status 1, with autoStart set to
                // false.
                callback.onStatus(macAddress, type, 1, 0, null);
                break;
            case 0xFE:
                // fail
                reportError(1011, "", "certification");
                // The failure is logged with code 1011, then status 2 is sent; the connection is
                // not closed here.
                callback.onStatus(macAddress, type, 2, 0, null);
                break;

            default:
				// Commands not listed above go to the base handler with their data type and
				// payload.
				handleUnknown(command, dataType, data);
                break;
        }
	}

    /**
     * Notifications are ignored; all device data arrives through onDataReceived.
     */
    @Override
    public void onNotify(String serviceUUID, byte[] data) {

    }
}
