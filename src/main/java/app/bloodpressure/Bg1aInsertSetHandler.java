/*
 * Drives a Bluetooth glucose-meter session whose packets carry the 0xa2 tag: it sets up a packet
 * transport, runs an authentication handshake, and turns each incoming command into a JSON
 * notification for the ActionSink. startSession sends the auth request. onPacket then stops the
 * base-class timeout for whichever command arrived and branches on the command byte. Each branch
 * decodes its big-endian payload, either directly or through the private helpers and parseLogData,
 * and reports under its own action name. Status and result packets (0xa2, 0xa3) and code packets
 * (0xa9, 0xab) are answered with a 4-byte acknowledgement through the same writer.
 */
package app.bloodpressure;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.ble.BlePacketTransport;
import app.connection.Connection;
import app.connection.DataListener2;
import app.connection.DeviceCallback;
import app.packet.PacketSender;
import app.util.ByteUtils2;
import app.util.LogHelper;

/**
 * Receives decoded packets from the BlePacketTransport created in the constructor, because this
 * object is passed to it as the listener.
 */
public class Bg1aInsertSetHandler extends BaseDeviceHandler implements DataListener2 {

    private Context context;
    private String serialNumber;
    private String address;
    private String deviceName;
    private Connection connection;
    private ActionSink reporter;
    /**
     * Transport used for every outgoing frame: the auth request and response, and each
     * acknowledgement.
     */
    private PacketSender writer;
    /**
     * Told of the state change when the authentication handshake succeeds (command 0xfd).
     */
    private DeviceCallback callback;

    public Bg1aInsertSetHandler(String serial, Connection connection, Context context,
                                String address, String name, DeviceCallback callback, ActionSink sink) {
        serialNumber = serial;
        this.connection = connection;
        this.context = context;
        this.address = address;
        this.deviceName = name;
        this.reporter = sink;
        this.callback = callback;

        // The writer has to exist before init runs, because init is handed the same instance; 0xa2
        // is the tag every acknowledgement body also starts with.
        writer = new BlePacketTransport(context, connection, address, (byte) 0xa2, this);
        init(sink, address, name, connection, writer, context);
    }

    // length of the zero-terminated field at start, capped at 16
    private int readStringLength(byte[] data, int start) {
        // Stops at the first zero byte, at the end of the array, or once 16 bytes have been
        // counted; the pre-increment means the count exceeds 15 only on the step that ends the
        // loop. For example, "ABC\0" gives 3, and 20 non-zero bytes give 16.
        int cnt = 0;
        int i = start;
        while (i < data.length && data[i] != 0x00 && ++cnt <= 15) {
            ++i;
        }
        return cnt;
    }

    private void sendAck(int commandId){
        LogHelper.printMethodInfo("BG1AInsSet", LogHelper.Level.INFO,"ack");
        // Four-byte body: tag 0xa2, the command being acknowledged, then two bytes left at zero.
        byte[] body = new byte[4];
        body[0] = (byte) 0xa2;
        body[1] = (byte) commandId;
        writer.sendData(address, body);
    }
    private void sendAckWithArgs(int commandId, int arg){
        LogHelper.printMethodInfo("BG1AInsSet", LogHelper.Level.INFO,"ack");
        byte[] body = new byte[4];
        body[0] = (byte) 0xa2;
        body[1] = (byte) commandId;
        // Same frame as sendAck, except byte 2 echoes the device's status byte (for example 0xfe)
        // and byte 3 stays zero.
        body[2] = (byte) arg;
        writer.sendData(address, body);
    }

    private void reportError(int errId, String errStr, String errClass){
        // Any failure while logging is printed and swallowed, so a reporting problem cannot
        // interrupt packet handling.
        try{
            Analytics.getInstance().logError(address,deviceName, String.valueOf(errId), errStr, errClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed layout: battery at 0, history status at 5, a 4-byte big-endian device clock at 6–9,
     * version triplets at 10, 13, 48 and 51, and 16-byte zero-padded strings at 16, 32, 54, 70 and
     * 86. The fixed copies need at least 54 bytes.
     */
    private void handleDeviceInfo(byte[] data) {
        // info_battery
        int battery = ( data[0] & 0xFF );
        byte code0 = data[1];
        byte code1 = data[2];
        byte code2 = data[3];
        byte code3 = data[4];
        // info_history_status_bg1a
        int history_status = ( data[5] & 0xFF );
        // info_local_time
        long localtime = 0;
        // Big-endian seconds; the long casts keep a high first byte from turning the sum negative.
        localtime += (long)(data[6] & 0xFF) * 256 * 256 * 256;
        localtime += (long)(data[7] & 0xFF) * 256 * 256;
        localtime += (long)(data[8] & 0xFF) * 256;
        localtime += (long)(data[9] & 0xFF);

        // device time counts seconds from 2000-01-01
        try{
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            // Adds the epoch seconds of midnight 2000-01-01 in the default time zone, so device
            // 0x00000E10 (3600 s) is formatted below as 2000-01-01 01:00:00. If parsing fails, the
            // raw device seconds are formatted from 1970 instead.
            Date date1 = formatter1.parse("2000/01/01 00:00:00");
            localtime += date1.getTime() / 1000 ;
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        String localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(localtime * 1000));

        // sw version
        byte[] swVersionBytes = new byte[3];
        System.arraycopy(data, 10, swVersionBytes, 0, 3);

        // hw version
        byte[] hwVersionBytes = new byte[3];
        System.arraycopy(data, 13, hwVersionBytes, 0, 3);
        // Each version byte is printed as a character, so the bytes '1','0','2' become "1.0.2".
        String swVersion = String.format("%c.%c.%c", swVersionBytes[0], swVersionBytes[1], swVersionBytes[2]);
        String hwVersion = String.format("%c.%c.%c", hwVersionBytes[0], hwVersionBytes[1], hwVersionBytes[2]);

        int protocol_len = readStringLength(data, 16);
        byte[] protocolBytes = new byte[protocol_len];

        int accessoryName_len = readStringLength(data, 32);
        byte[] accessoryNameBytes = new byte[accessoryName_len];

        // firmware version
        byte[] firmwareBytes = new byte[3];

        // hardware version
        byte[] hardwareBytes = new byte[3];

        int manufacture_len = readStringLength(data, 54);
        byte[] manufactureBytes = new byte[manufacture_len];

        int modenumber_len = readStringLength(data, 70);
        byte[] modenumberBytes = new byte[modenumber_len];

        int sn_len = readStringLength(data, 86);
        byte[] serialNumberBytes = new byte[sn_len];

        // The lengths come from readStringLength, so each copy stops before the zero terminator
        // and takes at most 16 bytes, which is the width of each field slot.
        System.arraycopy(data, 16, protocolBytes,0, protocol_len );
        System.arraycopy(data, 32, accessoryNameBytes,0, accessoryName_len );
        System.arraycopy(data, 48, firmwareBytes,0, 3 );
        System.arraycopy(data, 51, hardwareBytes,0, 3 );
        System.arraycopy(data, 54, manufactureBytes,0, manufacture_len );
        System.arraycopy(data, 70, modenumberBytes,0, modenumber_len );
        System.arraycopy(data, 86, serialNumberBytes,0, sn_len );


        JSONObject obj = new JSONObject();
        try{

            String protocol = new String(protocolBytes, "UTF-8");
            String accessoryName = new String(accessoryNameBytes, "UTF-8");
            String firmwareVersion = String.format("%c.%c.%c", firmwareBytes[0], firmwareBytes[1], firmwareBytes[2]);
            String hardwareVersion = String.format("%c.%c.%c", hardwareBytes[0], hardwareBytes[1], hardwareBytes[2]);
            String manufacture = new String(manufactureBytes, "UTF-8");
            String modenumber = new String(modenumberBytes, "UTF-8");
            String sn = new String(serialNumberBytes, "UTF-8");

            obj.put("protocol", protocol);
            obj.put("accessoryname", accessoryName);
            obj.put("firmwareversion", firmwareVersion);
            obj.put("hardwareversion", hardwareVersion);
            obj.put("manufacture", manufacture);
            obj.put("modenumber", modenumber);
            obj.put("serialnumber", sn);
            obj.put("battery", battery);
            obj.put("info_history_status_bg1a", history_status);
            obj.put("info_local_time", localTime);

            reporter.onNotify(address, deviceName,"action_get_device_info",obj.toString());

        } catch (JSONException je) {
            LogHelper.printMethodInfo("BG1AInsSet",LogHelper.Level.WARN,"Exception", je.getMessage());
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e1);
        }
    }

    private void handleErrorCode(int error){
        JSONObject obj = new JSONObject();
        try{
            obj.put("error_num", error);
            // Codes not listed keep a null description; with org.json, put with a null value
            // leaves the key out, so only error_num is reported for them.
            String description = null;
            switch (error){
                case 0x01:description = "The calculation result is zero";break;
                case 0x02:description = "Abnormal low current";break;
                case 0x03:description = "Algorithm connection error";break;
                case 0x04:description = "Blood-sucking timeout";break;
                case 0x05:description = "Missing XM1 error";break;
                case 0x06:description = "Sample exception";break;
                case 0x0A:description = "Self-inspection error";break;
                case 0x0B:description = "Unrecognized test paper type error";break;
                case 0x0C:description = "Waste test strip";break;
                case 0x0E:description = "Low power alarm (<2.6V)";break;
                case 0x0F:description = "High voltage alarm (>4V)";break;
                case 0x10:description = "Temperature low out of range";break;
                case 0x11:description = "Temperature high out of range";break;
                case 0x12:description = "Flash write failed";break;
                case 0x14:description = "No calibration inspection mark";break;
                case 0x15:description = "No calibration recheck inspection mark";break;
                case 0x16:description = "No test paper socket inspection mark";break;
                case 0x17:description = "Early blood-sucking";break;
                // 0xf0 is the same rejection that command 0xa1 reports in onPacket.
                case 0xf0: description = "Reject Change MeasureType";break;
            }
            obj.put("error_description", description);
            reporter.onNotify(address, deviceName, "action_error", obj.toString());
        } catch(JSONException je){
            je.printStackTrace();
        }
    }

    private void dispatchStatus(byte[] data){
        // Status 0x07 carries a 16-bit big-endian error code in bytes 1–2; for example 00 0B
        // becomes 11, "Unrecognized test paper type error". Every other status is treated as a
        // strip-insertion event.
        if(data[0] == 0x07){
            int error = (data[1] & 0xff) * 256 + (data[2] & 0xff);
            handleErrorCode(error);
        }else {
            handleStripInsertion(data);
        }
    }

    private void handleStripInsertion(byte[] data){
        JSONObject obj = new JSONObject();
        byte type = data[0];
        try{
            obj.put("status", type & 0xFF);
            // Only statuses 0 and 1 include the 16-bit strip value from bytes 1–2; any other
            // status is reported with just the status field.
            switch (type & 0xFF){
                case 0:
                    int stripCode = (data[1] & 0xff) * 256 + (data[2] & 0xff);
                    obj.put("stripType", stripCode);break;
                case 1:
                    int stripType = (data[1] & 0xff) * 256 + (data[2] & 0xff);
                    obj.put("stripType", stripType);break;
            }
            reporter.onNotify(address, deviceName, "action_strip_insertion_status", obj.toString());
        } catch (JSONException je){
            je.printStackTrace();
        }
    }

    private boolean handleSetCodeResult(byte[] data) {
        JSONObject obj = new JSONObject();
        // Returns true only for 0xfe; a null or empty payload, the other three known codes, and
        // any unknown byte all give false.
        if (data == null || data.length < 1) return false;
        try{
            switch (data[0] & 0xff) {
                case 0xff:
                    obj.put("describe", "device is busy");
                    return false;
                case 0xfe:
                    obj.put("describe", "set code ok");
                    return true;
                case 0xfd:
                    obj.put("describe", "set code fail");
                    return false;
                case 0xfc:
                    obj.put("describe", "query is not support");
                    return false;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes a 33-byte log block of big-endian fields at fixed offsets and adds them to
     * logObject, or to a new object if it is null. The factory-mode branches call it with the
     * bytes that follow their own header.
     */
    public JSONObject parseLogData(JSONObject logObject, byte[] data) {
        LogHelper.printMethodInfo("BG1AInsSet", LogHelper.Level.INFO,"analyzeLogData");
        int stripCode = ( data[0] & 0xFF );
        int unit = ( data[1] & 0xFF );
        int batVol = ( data[2] & 0xFF ) * 256 + ( data[3] & 0xFF );
        int temperature = ( data[4] & 0xFF ) * 256 + ( data[5] & 0xFF );
        int resistance = (data[6] & 0xFF) * 256 * 256 * 256 +
                (data[7] & 0xFF) * 256 * 256 +
                (data[8] & 0xFF) * 256 +
                ( data[9] & 0xFF );

        int i0 = ( data[10] & 0xFF) * 256 * 256 * 256 +
                ( data[11] & 0xFF) * 256 * 256 +
                ( data[12] & 0xFF ) * 256 +
                ( data[13] & 0xFF );
        int i1 = ( data[14] & 0xFF) * 256 * 256 * 256 +
                ( data[15] & 0xFF) * 256 * 256 +
                ( data[16] & 0xFF ) * 256 +
                ( data[17] & 0xFF );
        int i2 = ( data[18] & 0xFF) * 256 * 256 * 256 +
                ( data[19] & 0xFF) * 256 * 256 +
                ( data[20] & 0xFF ) * 256 +
                ( data[21] & 0xFF );
        int i3 = ( data[22] & 0xFF) * 256 * 256 * 256 +
                ( data[23] & 0xFF) * 256 * 256 +
                ( data[24] & 0xFF ) * 256 +
                ( data[25] & 0xFF );

        int is_avg = (data[26] & 0xFF);
        int is_ctl = (data[27] & 0xFF);

        int lastError = (data[28] & 0xFF);

        int xm_times = (data[29] & 0xFF) * 256 + (data[30] & 0xFF);

        int open_times = (data[31] & 0xFF) * 256 + (data[32] & 0xFF);

        JSONObject obj = logObject;
        if(obj == null) obj = new JSONObject();
        try{
            obj.put("data_log_strip_type", stripCode);
            obj.put("data_log_unit", unit);
            obj.put("data_log_battery_voltage", batVol);
            obj.put("data_log_temperature", temperature);
            obj.put("data_log_resistance", resistance);
            obj.put("data_log_i0", i0);
            obj.put("data_log_i1", i1);
            obj.put("data_log_i2", i2);
            obj.put("data_log_i3", i3);
            obj.put("data_log_is_avg", is_avg);
            obj.put("data_log_is_ctl", is_ctl);
            obj.put("data_log_error_code", lastError);
            obj.put("data_log_time_xm", xm_times);
            obj.put("data_log_time_open", open_times);
        } catch (JSONException je){
            je.printStackTrace();
        }
        return obj;
    }

    public void startSession() {
        // The timeout is armed before the request is sent, so it is already running when the
        // device answers; 0xfb, 0xfd and 0xfe are the replies handled in onPacket.
        startTimeout(0xfa,4000, 0xfb, 0xfd, 0xfe);
        writer.sendData(address, buildAuthRequest((byte)0xa2));
    }

    @Override
    public void onData(String tag, byte[] data){}

    @Override
    public void onPacket(int cmd, int seq, byte[] data) {
        // Any arriving command stops the matching base-class timeout before dispatch, including
        // commands with no case below.
        stopTimeout(cmd);
        JSONObject obj = new JSONObject();
        switch (cmd){
            case 0xa0:
                handleDeviceInfo(data);return;
            case 0xa1:
                JSONObject myobj = new JSONObject();
                int type1 = data[0] & 0xff;
                try {
                    // 0xf0 means the device refused the measure-mode change and is reported as an
                    // error; any other byte is passed on as the new mode status.
                    if (type1 == 0xf0) {
                        obj.put("error_num", type1);
                        obj.put("error_description", "Reject Change MeasureType");
                        reporter.onNotify(address, deviceName, "action_error", obj.toString());
                        return;
                    }
                    myobj.put("status", type1);
                    reporter.onNotify(address, deviceName, "action_set_measure_mode", myobj.toString());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
                return;
            case 0xa2:
                // The status is reported before the acknowledgement is sent.
                dispatchStatus(data);sendAck(cmd);return;
            case 0xa3:
                JSONObject resultObj = new JSONObject();
                int mode = data[1] & 0xFF;
                // Byte 0 is a status, byte 1 the mode, and bytes 2–3 a 16-bit big-endian result.
                // With status 0, the result values 0x0000 and 0xffff are reported as errors 0x0191
                // (401) and 0x0192 (402) instead of a reading.
                int result = (data[2] & 0xff) * 256 + (data[3] & 0xff);
                try{
                    switch (data[0] & 0xff) {
                        case 0:
                            if (result == 0x0000) {
                                resultObj.put("error_num", 0x0191);
                                resultObj.put("error_description", "Result is too low");
                                reporter.onNotify(address, deviceName, "action_error", resultObj.toString());
                            } else if (result == 0xffff) {
                                resultObj.put("error_num", 0x0192);
                                resultObj.put("error_description", "Result is too high");
                                reporter.onNotify(address, deviceName, "action_error", resultObj.toString());
                            } else {
                                resultObj.put("result", result);
                                resultObj.put("mode", mode);
                                reporter.onNotify(address, deviceName, "action_measure_result", resultObj.toString());
                            }
                            break;
                        default:
                            handleErrorCode(data[0] & 0xff);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // The acknowledgement goes out on every path, including error statuses and a JSON
                // failure.
                sendAck(cmd);return;
            case 0xa4:
                reporter.onNotify(address, deviceName, "action_set_device_time", "");return;
            case 0xa5:
                // Byte 0 is the record count. Records are 42 bytes wide, starting at byte 1:
                // offset +0 is the time-error flag, +1..+4 the device clock, +5 the error, +6 the
                // mode and +7..+8 the result.
                int count = data.length > 0 ? data[0] : 0;
                JSONArray list = new JSONArray();
                try{
                    // The second condition stops at the last record whose result bytes fit. With
                    // count 2 and 85 bytes, both records are read (9 < 85 and 51 < 85); with 50
                    // bytes, only the first is read.
                    for(int i=0;i<count && i*42+9 < data.length;i++){
                        JSONObject item = new JSONObject();
                        item.put("measure_time_is_error", data[i*42+1] & 0xff);

                        long measure_time = 0;
                        measure_time += (long)(data[i*42+2] & 0xFF) * 256 * 256 * 256;
                        measure_time += (long)(data[i*42+3] & 0xFF) * 256 * 256;
                        measure_time += (long)(data[i*42+4] & 0xFF) * 256;
                        measure_time += (long)(data[i*42+5] & 0xFF);

                        try{
                            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                            Date date1 = formatter1.parse("2000/01/01 00:00:00");
                            // Same 2000-01-01 offset as the device-info clock, applied separately
                            // to each record.
                            measure_time += date1.getTime() / 1000 ;
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                        String measureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(measure_time * 1000));
                        item.put("measure_time_device", measureTime);
                        item.put("error_num", data[i*42+6] & 0xff);
                        item.put("mode", data[i*42+7] & 0xff);
                        item.put("result", (data[i*42+8] & 0xff) * 256 + (data[i*42+9] & 0xff));
                        list.put(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reporter.onNotify(address, deviceName, "action_measure_result_history", list.toString());return;
            case 0xa6:
                reporter.onNotify(address, deviceName, "action_delete_history_result", "");return;
            case 0xa9:
                JSONObject retObj = new JSONObject();
                int codeType = data[0] & 0xFF;
                int byte1 = data[1] & 0xFF;
                try{
                    retObj.put("strip_code_type", codeType);
                    switch (byte1) {
                        case 0xff:retObj.put("describe", "device is busy");break;
                        case 0xfe:
                            // On 0xfe the payload carries a 211-byte code block at offset 2, so
                            // the packet must be at least 213 bytes long; it is reported as a hex
                            // string appended to the description.
                            byte[] codebytes = new byte[211];
                            System.arraycopy(data, 2, codebytes,0, 211 );
                            retObj.put("describe", "query code ok" + "   " + "code:" + ByteUtils2.bytesToHex(codebytes));break;
                        case 0xfd:retObj.put("describe", "query code fail");break;
                        case 0xfc:retObj.put("describe", "query is not support");break;
                    }
                    // The acknowledgement echoes the status byte and is sent before the
                    // notification.
                    sendAckWithArgs(cmd, byte1);
                    reporter.onNotify(address, deviceName, "action_get_device_code", retObj.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return;
            case 0xaa:
                // Only the boolean is produced here; nothing is reported to the sink for this
                // command.
                handleSetCodeResult(data);return;
            case 0xab:
                JSONObject jsonResult = new JSONObject();
                int setCodeType = data[0] & 0xFF;
                int byte8 = data[1] & 0xFF;
                try{
                    jsonResult.put("strip_code_type", setCodeType);
                    switch (byte8) {
                        case 0xff:jsonResult.put("describe", "device is busy");break;
                        case 0xfe:jsonResult.put("describe", "set code ok");break;
                        case 0xfd:jsonResult.put("describe", "set code fail");break;
                        case 0xfc:jsonResult.put("describe", "query is not support");break;
                    }
                    // The acknowledgement echoes the set-code status byte before the result is
                    // reported.
                    sendAckWithArgs(cmd, byte8);
                    reporter.onNotify(address, deviceName, "action_set_device_code", jsonResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            case 0xfd:
                // 0xfd ends the handshake successfully and is passed to the callback with the
                // arguments 1 and 0.
                callback.onStateChanged(address,deviceName,1,0,null);return;
            case 0xfb:
                // The device's challenge comes back as an auth response. A new timeout for
                // 0xfd/0xfe is armed before sending, so the final verdict is covered.
                byte[] manuBuf = buildAuthResponse(data, deviceName, (byte)0xa2);
                startTimeout(0xfc,4000, 0xfd, 0xfe);
                writer.sendData(address, manuBuf);return;
            case 0xfe:
                // 0xfe drops the link first, then logs the failure to Analytics as error 1011.
                connection.disconnect();
                reportError(1011,"FE","certification");return;

            // factory mode
            case 0xc2:
                JSONObject obj_cali = new JSONObject();
                // Factory calibration layout: three 4-byte big-endian values at 0, 4 and 8, then
                // two more built from bytes 12–15 and 16–19; the log block starts at byte 20.
                long impedence_channel = ((long)(data[0] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[1] & 0xFF)) * 256 * 256 +
                        ((long)(data[2] & 0xFF)) * 256 +
                        ((long)(data[3] & 0xFF));

                long disruptor = ((long)(data[4] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[5] & 0xFF)) * 256 * 256 +
                        ((long)(data[6] & 0xFF)) * 256 +
                        ((long)(data[7] & 0xFF));

                long sampling = ((long)(data[8] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[9] & 0xFF)) * 256 * 256 +
                        ((long)(data[10] & 0xFF)) * 256 +
                        ((long)(data[11] & 0xFF));

                long xm1_1 = (data[12] & 0xFF);
                long xm1_2 = (data[13] & 0xFF);
                long xm1_3 = (data[14] & 0xFF);
                long xm1_4 = (data[15] & 0xFF);

                long xm2_1 = (data[16] & 0xFF);
                long xm2_2 = (data[17] & 0xFF);
                long xm2_3 = (data[18] & 0xFF);
                long xm2_4 = (data[19] & 0xFF);

                long xm1 = xm1_1 * 256 * 256 * 256 +
                        xm1_2  * 256 * 256 +
                        xm1_3 * 256 +
                        xm1_4;

                long xm2 = xm2_1 * 256 * 256 * 256 +
                        xm2_2 * 256 * 256 +
                        xm2_3 * 256 +
                        xm2_4;
                try {
                    obj_cali.put("factory_data_impedance_channel", impedence_channel);
                    obj_cali.put("factory_data_disruptor", disruptor);
                    obj_cali.put("factory_data_sampling", sampling);
                    obj_cali.put("factory_data_xm1", xm1);
                    obj_cali.put("factory_data_xm2", xm2);

                    // parseLogData reads 33 bytes from what follows the 20-byte header, so the
                    // whole packet needs at least 53 bytes.
                    byte[] logData = new byte[data.length - 20];
                    System.arraycopy(data, 20, logData, 0, data.length - 20);
                    JSONObject logObject = parseLogData(obj_cali, logData);

                    reporter.onNotify(address, deviceName, "action_factory_data_ctl", logObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;

            case 0xc3:
                JSONObject obj_temp = new JSONObject();
                // One 16-bit big-endian temperature value in bytes 0–1.
                int temp_temperature = (data[0] & 0xFF) * 256 + (data[1] & 0xFF);
                try {
                    obj_temp.put("factory_data_temperature", temp_temperature);
                    reporter.onNotify(address, deviceName, "action_factory_data_temperature", obj_temp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;

            case 0xc4:
                JSONObject obj_measure = new JSONObject();
                // The step byte comes first, so every field is shifted by one compared with 0xc2
                // and the log block starts at byte 21; the packet needs at least 54 bytes.
                int calibrationStep = (data[0] & 0xFF);
                long impedence_channel_measure = ((long)(data[1] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[2] & 0xFF)) * 256 * 256 +
                        ((long)(data[3] & 0xFF)) * 256 +
                        ((long)(data[4] & 0xFF));

                long disruptor_measure = ((long)(data[5] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[6] & 0xFF)) * 256 * 256 +
                        ((long)(data[7] & 0xFF)) * 256 +
                        ((long)(data[8] & 0xFF));

                long sampling_measure = ((long)(data[9] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[10] & 0xFF)) * 256 * 256 +
                        ((long)(data[11] & 0xFF)) * 256 +
                        ((long)(data[12] & 0xFF));

                long xm_a = ((long)(data[13] & 0xFF)) * 256 * 256 * 256 +
                        ((long)(data[14] & 0xFF)) * 256 * 256 +
                        ((long)(data[15] & 0xFF)) * 256 +
                        ((long)(data[16] & 0xFF));

                long xm_b_1 = (data[17] & 0xFF);
                long xm_b_2 = (data[18] & 0xFF);
                long xm_b_3 = (data[19] & 0xFF);
                long xm_b_4 = (data[20] & 0xFF);

                // The three upper bytes are combined here and the low byte is added in the put
                // below; the sum equals a normal 4-byte big-endian read of bytes 17–20.
                long xm_b_1_res = xm_b_1 * 256 * 256 * 256 +
                        xm_b_2  * 256 * 256 +
                        xm_b_3 * 256;

                try {
                    obj_measure.put("factory_data_calibration_step", calibrationStep);
                    obj_measure.put("factory_data_impedance_channel", impedence_channel_measure);
                    obj_measure.put("factory_data_disruptor", disruptor_measure);
                    obj_measure.put("factory_data_sampling", sampling_measure);
                    obj_measure.put("factory_data_xm1", xm_a);
                    obj_measure.put("factory_data_xm2", xm_b_1_res + xm_b_4);

                    byte[] logData = new byte[data.length - 21];
                    System.arraycopy(data, 21, logData, 0, data.length - 21);
                    JSONObject calibrationResult = parseLogData(obj_measure, logData);
                    reporter.onNotify(address, deviceName, "action_factory_data_calibration", calibrationResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;

            case 0xc5:
                JSONObject obj_measure_res = new JSONObject();
                // Two single bytes: the calibration step and its result, reported without further
                // checks.
                int measure_step_res = (data[0] & 0xFF);
                int measure_res_res = (data[1] & 0xFF);
                try {
                    obj_measure_res.put("factory_data_calibration_step", measure_step_res);
                    obj_measure_res.put("factory_data_calibration_result", measure_res_res);
                    reporter.onNotify(address, deviceName, "action_factory_data_calibration_result", obj_measure_res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
