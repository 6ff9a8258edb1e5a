/*
 * Turns Bluetooth weight-scale and battery characteristic notifications into JSON reports for
 * messageSender. onCharacteristicChanged dispatches on the characteristic UUID: weight payloads go
 * through parseMeasurement, whose flag byte decides which optional fields follow the weight, and
 * battery levels are reported directly. onNewData is empty, so reports come only from
 * characteristic callbacks. A null weight or feature payload sets dataEnded instead of being
 * parsed.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.CommandSender;
import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import ble.BleDevice;
import app.measure.MeasureManager;
import app.util.ByteReader;
import app.util.ByteUtils2;
import app.util.LogHelper;

public class ScaleInsSet implements DataListener2 {
    private Context context;
    private Connection deviceInfo;
    private BleDevice callback;
    private ActionSink messageSender;
    private CommandSender protocolHandler;
    /**
     * Set when a weight-measurement or feature notification arrives with null data.
     */
    private boolean dataEnded;
    private String deviceId;
    private String userId;

    public ScaleInsSet(Context context, Connection connection, BleDevice bleDevice, String appPackage, String deviceId, String userId, ActionSink messageSender, DeviceCallback deviceCallback){
        LogHelper.printMethodInfo("HsInsSet", LogHelper.LogLevel.INFO, "HsInsSet_Constructor", appPackage, deviceId, userId);
        this.context = context;
        this.deviceInfo = connection;
        this.callback = bleDevice;
        this.deviceId = deviceId;
        this.userId = userId;
        this.messageSender = messageSender;
        // The command sender is given this object as its listener.
        this.protocolHandler = new CommandSender(connection, deviceId, this);
    }


    @Override
    public void onNewData(int commandId, int length, byte[] data) { }


    /**
     * Reads fields in sequence, so their order must match the payload: flag byte, 16-bit weight,
     * then timestamp, user id, and BMI plus height only when their flag bits are set. Fewer than
     * three bytes, less than flag plus weight, returns null.
     */
    private JSONObject parseMeasurement(byte[] measurement) throws Exception {
        if (measurement.length < 3)
            return null;
        ByteReader parser = new ByteReader(measurement, measurement.length);
        JSONObject result = new JSONObject();
        byte flag;
        try {
            flag = parser.readByte();
            // Flag bits 0-3 select unit, timestamp, user id and BMI/height; e.g. flag 0x06 means
            // SI units with a timestamp and user id present.
            int unitFlag = flag & 0x01;
            result.put("chs_unit", unitFlag);

            int timeStampFlag = flag >> 1 & 0x01;
            result.put("chs_timestamp_flag", timeStampFlag);

            int userIDFlag = flag >> 2 & 0x01;
            result.put("chs_user_id_flag", userIDFlag);

            int BMIAndHeightFlag = flag >> 3 & 0x01;
            result.put("chs_bmi_and_height_flag", BMIAndHeightFlag);

            // The unit bit only chooses the key; the reader's value is stored as it comes.
            if (unitFlag == 0) {
                result.put("chs_weight_si", parser.readInt16());
            } else {
                result.put("chs_weight_imperial", parser.readInt16());
            }

            if (timeStampFlag == 1) {
                String timeStamp = parser.readDateTime();
                result.put("chs_time_stamp",timeStamp);
            }

            if (userIDFlag == 1) {
                int userID = parser.readSignedByte() & 0xff;
                result.put("chs_user_id", userID);
            }


            if(BMIAndHeightFlag == 1) {
                result.put("chs_BMI", parser.readInt16());
                if (unitFlag == 0) {
                    result.put("chs_height_si", (parser.readInt16()));
                }
                else{
                    result.put("chs_height_imperial", (parser.readInt16()));
                }
            }
            // The measure time is saved only when a timestamp was read, after all fields are
            // parsed.
            if (timeStampFlag == 1) {
                String timeJson = result.optString("chs_time_stamp");
                MeasureManager.getInstance().saveMeasureTime(2, timeJson, userId, deviceId);
            }

        } catch (JSONException e) {
            // A JSON failure returns the partly filled object rather than null.
            LogHelper.printMethodInfo("HsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
        return result;
    }

    @Override
    public void onCharacteristicChanged(String characteristicUUID, byte[] data) {
        LogHelper.printMethodInfo("HsInsSet", LogHelper.LogLevel.DEBUG, "haveNewData", characteristicUUID, ByteUtils2.bytesToHex(data));

        JSONObject measurement;
        switch (characteristicUUID) {
            case "00002a9d-0000-1000-8000-00805f9b34fb": //WEIGHT_MEASUREMENT
                if (data == null) {
                    dataEnded = true;
                    return;
                }
                try {
                    // A null result from a short payload sends nothing; any read failure is logged
                    // and nothing is reported.
                    measurement = parseMeasurement(data);
                    if (measurement == null) {
                        return;
                    }
                    messageSender.report(deviceId, userId, "com.msg.chs.measurement", measurement.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("HsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;

            case "00002a19-0000-1000-8000-00805f9b34fb": //BATTERY_LEVEL
                if (data == null || data.length < 1) {
                    break;
                }
                // The level byte is used as a signed value, without masking.
                int battery = data[0];
                JSONObject batteryLevel = new JSONObject();
                try {
                    batteryLevel.put("chs_battery",battery);
                    messageSender.report(deviceId, userId, "battery_chs", batteryLevel.toString());
                }catch (org.json.JSONException e) {
                    LogHelper.printMethodInfo("HsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;

            // Non-null feature data is not parsed and leaves the switch like the default case.
            case "00002a9e-0000-1000-8000-00805f9b34fb": //WEIGHT_SCALE_FEATURE
                if (data == null) {
                    dataEnded = true;
                    return;
                }

            default:
                break;
        }
    }
}
