/*
 * Parses measurement results that arrive through onResult into JSON actions for the callback;
 * onDataReceived ignores raw frames. For the empty-string id, null data reports that measurement
 * was enabled and sets enabled. Non-null data updates MeasureManager and is decoded by
 * parseResult, and only a non-null result is emitted. parseResult reads a flags byte first, which
 * decides whether timestamp and type fields follow. The reads must stay in that order because
 * ByteReader advances through the bytes one after another.
 */
package app.bloodpressure;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import command.CommandSender;
import measure.MeasureManager;
import ble.BleDevice;
import transport.Connection;
import transport.DataListener2;
import transport.DeviceCallback;
import app.util.ByteReader;
import app.util.LogHelper;

public class ResultParser implements DataListener2 {
    private static final String TAG = "";

    private Context context;
    private ActionSink callback;
    private String deviceName;
    private String address;
    private BleDevice session;
    private Connection connection;
    private CommandSender protocolHandler;

    private boolean enabled = false;

    public ResultParser(Context context, Connection connection,
                        BleDevice session, String version, String address,
                        String name, ActionSink callback, DeviceCallback dataCallback) {
        this.context = context;
        this.connection = connection;
        this.session = session;
        this.address = address;
        this.deviceName = name;
        this.callback = callback;
        // The CommandSender is built with this parser as its third argument, sharing the same
        // connection and address.
        protocolHandler = new CommandSender(connection, address, this);
    }

    private String currentTimestamp() {
        // A new formatter is built for each call and set to the phone's default time zone, giving
        // local time to the second.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date());
    }

    private JSONObject parseResult(byte[] data, int length) {
        // Frames shorter than 5 bytes yield null, which onResult treats as nothing to report.
        if (length < 5) {
            LogHelper.error(TAG, "Invalidate data");
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            ByteReader byteReader = new ByteReader(data, length);

            // Bit 0 is the unit, bit 1 means a timestamp follows, and bit 2 means a type byte
            // follows: for example 0x06 gives unit 0 with both optional fields present.
            byte flags = byteReader.readByte();
            int tempUnit = flags & 0x01;
            json.put("unit_flag", tempUnit);

            json.put("result", byteReader.readRawByte());

            int timestampFlag = (flags >> 1) & 0x01;
            json.put("ts_flag", timestampFlag);
            if (timestampFlag == 1) {
                // The device's date-time is read only to move the reader past it; the value stored
                // is the phone's current time.
                byteReader.readDateTime();
                json.put("", currentTimestamp());
            }

            int typeFlag = (flags >> 2) & 0x01;
            json.put("thermometer_type_flag", typeFlag);
            if (typeFlag == 1) {
                // Read only when bit 2 is set, and after any timestamp, matching the order the
                // fields occupy in the frame.
                json.put("thermometer_type", byteReader.readSignedByte());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onDataReceived(int length, int id, byte[] data) {

    }

    @Override
    public void onResult(String id, byte[] data) {
        // Only the empty-string id is handled; any other id is ignored.
        if (id.equals("")) {
            if (data == null) {
                enabled = true;
                JSONObject result = new JSONObject();
                callback.onAction(address, deviceName, "action_enable_measurement_success", result.toString());
                return;
            }
            // Called before parsing, so it runs even when parseResult then returns null.
            MeasureManager.getInstance().updateState(1, null, deviceName, address);
            JSONObject result = null;
            try {
                // Exceptions from ByteReader are caught here, leaving result null so nothing is
                // emitted.
                result = parseResult(data, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) return;
            callback.onAction(address, deviceName, "action_measurement_result", result.toString());
        }
    }
}
