/*
 * Turns BLE notifications from a measuring device into ActionSink reports: onNotify tells a
 * battery notification from a measurement notification by service UUID, and onDataReceived ignores
 * command packets. A measurement notification with null data only marks measurement as enabled.
 * Any other payload is decoded by parseMeasurement from a flags byte that says which optional
 * fields follow, and it is reported only if decoding gives an object.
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

import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import app.measure.MeasureManager;
import app.protocol.CommandSender;
import app.util.ByteReader;
import app.util.LogHelper;
import ble.BleDevice;

public class MeasurementReceiver implements DataListener2 {
    private CommandSender sender;
    /**
     * Becomes true once a measurement notification arrives with null data.
     */
    private boolean measurementEnabled = false;
    private BleDevice sessionListener;
    private Connection connection;
    private String mac;
    private String type;
    private ActionSink reporter;
    private Context context;

    public MeasurementReceiver(Context context, Connection connection, BleDevice sessionListener, String productName,
                               String mac, String type, ActionSink reporter, DeviceCallback listener) {
        this.context = context;
        this.connection = connection;
        this.sessionListener = sessionListener;
        this.mac = mac;
        this.type = type;
        this.reporter = reporter;

        // The sender is built with this object as its listener.
        sender = new CommandSender(connection, mac, this);
    }

    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:ss" using US locale digits and the
     * default time zone.
     */
    private String currentTimestamp() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final TimeZone tz = TimeZone.getDefault();
        df.setTimeZone(tz);

        return df.format(new Date());
    }

    /**
     * Returns null for fewer than 5 bytes, which onNotify treats as nothing to report.
     */
    private JSONObject parseMeasurement(byte[] data, int length) {
        if (length < 5) {
            LogHelper.error("", "Invalidate data");
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            ByteReader input = new ByteReader(data, length);

            // Fields are read in order: flags, result, then the optional timestamp, then the
            // optional type byte, so the flag bits decide what comes after the result.
            int flags = input.readByte();

            json.put("unit_flag", flags & 1);

            // The result is read right after the flags byte whatever the flags say.
            json.put("result", input.readFloat());

            // Bit 1 of the flags byte marks a timestamp; flags 0x06 give unit 0, timestamp 1 and
            // type 1.
            int tsFlag = (flags >> 1) & 1;     // time stamp flag
            json.put("ts_flag", tsFlag);
            if (tsFlag == 1) {
                json.put("", input.readDateTime());
            }

            // Bit 2 of the flags byte decides whether a signed type byte is read after the
            // timestamp.
            int thermometerFlag = (flags >> 2) & 1;
            json.put("thermometer_type_flag", thermometerFlag);
            if (thermometerFlag == 1) {
                json.put("thermometer_type", input.readSignedByte());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException partway through still returns the object with the fields added so far.
        return json;
    }

    @Override
    public void onDataReceived(int command, int dataType, byte[] data) {

    }

    /**
     * serviceUUID must not be null, because equals is called on it.
     */
    @Override
    public void onNotify(String serviceUUID, byte[] data) {
        if (serviceUUID.equals("")) {
            byte battery = data[0];

            // The battery byte is signed, so a raw value above 127 is reported as a negative
            // number.
            JSONObject json = new JSONObject();
            try {
                json.put("battery", battery);

                reporter.report(mac, type, "action_battery", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (serviceUUID.equals("")) {
            // A null payload means measurement was enabled: the flag is set and an empty JSON
            // object is reported.
            if (data == null) {
                measurementEnabled = true;
                reporter.report(mac, type, "action_enable_measurement_success", new JSONObject().toString());
            } else {
                // MeasureManager is told about the measurement before the payload is parsed, so
                // this runs even if parsing then fails.
                MeasureManager.getInstance().report(1, null, type, mac);

                JSONObject jsonObject = null;

                // Any exception while parsing, such as a short or malformed payload, is printed
                // and leaves jsonObject null.
                try {
                    jsonObject = parseMeasurement(data, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null means the data was too short or failed to parse, and no result is reported.
                if (jsonObject == null) {
                    return;
                }

                reporter.report(mac, type, "action_measurement_result", jsonObject.toString());
            }
        }
    }
}
