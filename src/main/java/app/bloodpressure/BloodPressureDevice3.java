/*
 * Decodes messages from a blood-pressure device into JSON strings sent to actionSink.onNotify
 * under event names, choosing a handler by the command byte in dispatchData. Battery level,
 * capability flags, errors and the stored-record count each arrive in one message. Historical
 * records arrive in chunks: each chunk is appended to historyBuffer, and the next one is requested
 * until a chunk marks itself last. The buffer is then split into 10-byte records, reported as one
 * array and cleared. The offline flag given at construction decides whether a record count starts
 * that download or is only reported.
 */
package app.bloodpressure;

import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.connection.Connection;
import app.connection.DeviceCallback;
import app.measure.MeasureManager;
import app.util.ByteUtils2;
import app.util.LogHelper;
import app.util.Crypto;

public class BloodPressureDevice3 extends BaseDevice
{
    /**
     * Log tag used by every LogHelper call in this class.
     */
    private String tag = BloodPressureDevice3.class.getSimpleName();
    /**
     * Same protocol object passed to the base constructor; dispatchData records every incoming
     * command on it before handling.
     */
    private DeviceProtocol callback;
    /**
     * Holds the payloads of historical chunks received so far; it is set back to null after the
     * last chunk is parsed, so the next download starts empty.
     */
    private byte[] historyBuffer;

    public BloodPressureDevice3(Context context, Connection connection, String mac,
            String type, String version, ActionSink sink, DeviceCallback cb,
            boolean offline, DeviceProtocol deviceProtocol)
    {
        super(context, connection, mac, type, version, sink, cb,
                offline, deviceProtocol);
        LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.INFO,
                "A1InsSet_Bp7s——Constructor", mac, type, version);
        // Kept here so dispatchData can call recordCommand on it directly.
        this.callback = deviceProtocol;
    }

    private void handleBattery(byte[] data)
    {
        // Masking with 0xFF reads the byte as 0 to 255 instead of a signed value.
        int raw = 0xFF & data[0];
        JSONObject json = new JSONObject();
        // Scales the raw level to a percentage and truncates it, e.g. raw 50 gives 50 / 0.71 =
        // 70.4, reported as 70; raw 71 gives 100.
        int battery = (int) (raw / 0.71D);
        // Results of 0, or above 100 (any raw value from 72 up), are reported as 100.
        if ((battery <= 0) || (battery > 100)) {
            battery = 100;
        }
        try
        {
            json.put("battery", battery);
            this.actionSink.onNotify(this.mac, this.type, "battery_bp", json.toString());
            return;
        }
        catch (JSONException e)
        {
            LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    private void handleFunctionInfo(byte[] data)
    {
        // A null payload sends nothing; a non-null payload must have at least 7 bytes, because
        // byte 6 is read.
        if (data != null)
        {
            // Byte 1 holds five capability bits (0x1, 0x2, 0x4, 0x10, 0x40). Sign extension of the
            // byte only changes bits above these, so the tests are unaffected.
            int upAirBits = data[1];
            boolean upAirMeasure = false;
            if ((upAirBits & 0x1) != 0) {
                upAirMeasure = true;
            }
            int armBits = data[1];
            boolean armMeasure = false;
            if ((armBits & 0x2) != 0) {
                armMeasure = true;
            }
            int angleSensorBits = data[1];
            boolean angleSensor = false;
            if ((angleSensorBits & 0x4) != 0) {
                angleSensor = true;
            }
            int offlineBits = data[1];
            boolean hasOffline = false;
            if ((offlineBits & 0x10) != 0) {
                hasOffline = true;
            }
            int hsdBits = data[1];
            boolean hasHsd = false;
            if ((hsdBits & 0x40) != 0) {
                hasHsd = true;
            }
            // Byte 6 holds three more capability bits (0x1, 0x2, 0x4).
            int angleSetBits = data[6];
            boolean angleSet = false;
            if ((angleSetBits & 0x1) != 0) {
                angleSet = true;
            }
            int mutableUploadBits = data[6];
            boolean mutableUpload = false;
            if ((mutableUploadBits & 0x2) != 0) {
                mutableUpload = true;
            }
            int selfUpdateBits = data[6];
            boolean selfUpdate = false;
            if ((selfUpdateBits & 0x4) != 0) {
                selfUpdate = true;
            }
            JSONObject json = new JSONObject();
            try
            {
                json.put("upAirMeasureFlg", upAirMeasure);
                json.put("armMeasureFlg", armMeasure);
                json.put("haveAngleSensor", angleSensor);
                json.put("haveOffline", hasOffline);
                json.put("haveHSD", hasHsd);
                json.put("haveAngleSet", angleSet);
                json.put("mutableUpload", mutableUpload);
                json.put("selfUpdate", selfUpdate);
                this.actionSink.onNotify(this.mac, this.type, "function_info_bp", json.toString());
                return;
            }
            catch (JSONException e)
            {
                LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }
        }
    }

    private void handleOfflineData(byte[] data)
    {
        // Byte 1 is the number of records stored on the device, read as 0 to 255.
        int count = 0xFF & data[1];
        JSONObject json = new JSONObject();
        // In offline mode, an empty count ends the download at once with an empty
        // historicaldata_bp event.
        if ((count == 0) && (this.offline))
        {
            json = new JSONObject();
            this.actionSink.onNotify(this.mac, this.type, "historicaldata_bp", json.toString());
            return;
        }
        // In offline mode, a nonzero count starts the chunked download handled by
        // handleHistoricalChunk.
        if ((count != 0) && (this.offline))
        {
            requestNextChunk();
            return;
        }
        // Outside offline mode, the count is only reported and nothing is downloaded.
        if (!this.offline)
        {
            try
            {
                json.put("offlinenum", count);
                this.actionSink.onNotify(this.mac, this.type, "offlinenum", json.toString());
                return;
            }
            catch (JSONException e)
            {
                LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
            }
        }
    }

    private void handleHistoricalChunk(byte[] data)
    {
        // Drops the two header bytes; byte 1 of the header tells whether more chunks follow.
        byte[] chunk = ByteUtils2.subBytes(2, data.length - 1, data);
        this.historyBuffer = ByteUtils2.concatBytes(this.historyBuffer, chunk);
        // A zero in byte 1 marks the last chunk. The buffer is parsed first and cleared
        // afterwards, because parseHistoricalData reads the historyBuffer field itself.
        if (data[1] == 0)
        {
            if (this.historyBuffer != null)
            {
                parseHistoricalData(this.historyBuffer);
                this.historyBuffer = null;
            }
            finishHistory();
            return;
        }
        // Any other value means more data follows, so the next chunk is requested.
        requestNextChunk();
    }

    // Each record is 10 bytes: date/time, pressures, heart rate, angles and flags packed in high bits
    private void parseHistoricalData(byte[] data)
    {
        JSONArray array = new JSONArray();
        // Integer division, so trailing bytes that do not fill a whole record are ignored.
        int recordCount = data.length / 10;
        recordLoop:
        for (int j = 0;; j++)
        {
            if (j >= recordCount) {
                break recordLoop;
            }
            // Only the low 7 bits of byte 0 hold the year, the low 7 of byte 1 the month and the
            // low 6 of byte 2 the day. The high bits are read further down as flags.
            int year = 0x7F & this.historyBuffer[(10 * j)];
            int month = 0x7F & this.historyBuffer[(1 + 10 * j)];
            int day = 0x3F & this.historyBuffer[(2 + 10 * j)];
            int hour = 0xFF & this.historyBuffer[(10 * j + 3)];
            int minute = 0xFF & this.historyBuffer[(10 * j + 4)];
            Locale locale = Locale.US;
            Object[] monthArgs = new Object[1];
            monthArgs[0] = Integer.valueOf(month);
            // Builds "20YY-MM-DD HH:mm:00", zero-padding every field except the year, e.g. a
            // minute of 5 becomes "05". Seconds are always 00.
            String time = "20" + year + "-" + String.format(locale, "%02d", monthArgs) + "-" + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(day) }) + " " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(hour) }) + ":" + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(minute) }) + ":" + "00";
            int sysOffset = 0xFF & this.historyBuffer[(10 * j + 5)];
            int dia = 0xFF & this.historyBuffer[(10 * j + 6)];
            // Byte 5 stores systolic as an offset above diastolic, e.g. 40 and 80 give sys 120.
            int sys = sysOffset + dia;
            int heartRate = 0xFF & this.historyBuffer[(10 * j + 7)];
            // Angles are sign-magnitude: the low 7 bits are the size and bit 0x80 the sign, so
            // 0x85 gives -5.
            int startAngle = 0x7F & this.historyBuffer[(10 * j + 8)];
            if ((0x80 & this.historyBuffer[(10 * j + 8)]) != 0) {
                startAngle = -startAngle;
            }
            int angleChange = 0x7F & this.historyBuffer[(10 * j + 9)];
            if ((0x80 & this.historyBuffer[(10 * j + 9)]) != 0) {
                angleChange = -angleChange;
            }
            boolean arrhythmia = false;
            // The high bits of the date bytes carry flags: 0x80 of byte 0 for arrhythmia, 0x80 of
            // byte 1 for hsd.
            if ((0x80 & this.historyBuffer[(10 * j)]) != 0) {
                arrhythmia = true;
            }
            int hsdBits = 128 & this.historyBuffer[(10 * j + 1)];
            boolean hsd = false;
            if (hsdBits != 0) {
                hsd = true;
            }
            // Shift binds tighter than the mask, so this takes the top two bits of byte 2, giving
            // 0 to 3.
            int hand = 0x3 & this.historyBuffer[(10 * j + 2)] >> 6;
            StringBuilder idBuilder = new StringBuilder();
            idBuilder.append("");
            // The ID input is the sum of the raw values, e.g. offset 40, heart rate 72 and
            // diastolic 80 give "192". It is hashed together with the MAC and the parsed time, so
            // equal sums at equal times share a dataID.
            idBuilder.append(sysOffset + heartRate + dia);
            String dataId = Crypto.hash(ByteUtils2.buildKeySuffixed(this.mac, idBuilder.toString(), ByteUtils2.parseTimestampOrZero(time)));
            MeasureManager.getInstance().updateMeasureTime(2, time, this.type, this.mac);
            JSONObject json = new JSONObject();
            try
            {
                json.put("time", time);
                json.put("sys", sys);
                json.put("dia", dia);
                json.put("heartRate", heartRate);
                json.put("startAngle", startAngle);
                json.put("measureAngleChange", angleChange);
                json.put("arrhythmia", arrhythmia);
                json.put("hsd", hsd);
                json.put("chooseHand", hand);
                json.put("dataID", dataId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The record is appended even when a put failed, so it may lack later fields.
            array.put(json);
        }
        JSONObject json = new JSONObject();
        try
        {
            json.put("data", array);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // All records go out together in one historicaldata_bp event under the key "data".
        this.actionSink.onNotify(this.mac, this.type, "historicaldata_bp", json.toString());
    }

    private void handleError(byte[] data)
    {
        // Byte 0 is the error code, read as 0 to 255; describeError supplies the text sent with
        // it.
        int error = 0xFF & data[0];
        JSONObject json = new JSONObject();
        try
        {
            json.put("type", this.type);
            json.put("error", error);
            json.put("description", describeError(error));
            this.actionSink.onNotify(this.mac, this.type, "error_bp", json.toString());
            return;
        }
        catch (JSONException e)
        {
            LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }
    }

    @Override
    public void dispatchData(int command, int status, byte[] data)
    {
        LogHelper.printMethodInfo(this.tag, LogHelper.LogLevel.DEBUG, "haveNewData", String.format("0x%02X", new Object[] { Integer.valueOf(command) }), Integer.valueOf(status), ByteUtils2.bytesToHex(data));
        // Every command is recorded before dispatch, including those passed on to the base class.
        this.callback.recordCommand(command);
        switch (command)
        {
        case 0x20:
            handleBattery(data);
            return;
        case 0x21:
            handleFunctionInfo(data);
            return;
        // Confirmations for unit and angle settings carry no payload, so they are sent with null
        // data.
        case 0x26:
            this.actionSink.onNotify(this.mac, this.type, "set_unit_success", null);
            return;
        case 0x29:
            this.actionSink.onNotify(this.mac, this.type, "set_angle_success", null);
            return;
        case 0x38:
            handleError(data);
            return;
        case 0x40:
            handleOfflineData(data);
            return;
        case 0xF0:
            // (byte) -16 is 0xF0, so the device's message is acknowledged with its own command
            // code before handleResponse processes the payload.
            sendAck((byte) -16);
            handleResponse(data);
            return;
        case 0x46:
            handleHistoricalChunk(data);
            return;
        case 0x47:
            // Sent with null data when the device signals that the historical transfer is over.
            this.actionSink.onNotify(this.mac, this.type, "get_historical_over_bp", null);
            return;
        default:
            // Commands not handled here go to BaseDevice.
            super.dispatchData(command, status, data);
        }
    }
}
