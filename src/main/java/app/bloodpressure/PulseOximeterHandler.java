/*
 * Receives Bluetooth notifications from a pulse oximeter and turns PLX spot-check and continuous
 * measurement payloads into flat JSON objects of numbers and 0/1 flags. Each object goes to the
 * ActionSink with the device id and session key. onNewData picks a branch by characteristic UUID,
 * and the two parse methods read each payload front to back through a ByteReader. Each optional
 * field is read only when its flag bit is set. A null payload on the access control, spot-check or
 * continuous characteristic is taken as the end of that stream and only sets the matching done
 * flag.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ble.BleDevice;
import connection.Connection;
import connection.DataListener2;
import connection.DeviceCallback;
import command.CommandSender;
import measure.MeasureManager;
import app.util.ByteReader;
import app.util.ByteUtils2;
import app.util.LogHelper;

public class PulseOximeterHandler implements DataListener2 {
    private Context context;
    private Connection link;
    private BleDevice resultSink;
    private CommandSender poller;
    private ActionSink reporter;
    private String deviceId;
    /**
     * Passed unchanged with every report and with the MeasureManager notification, together with
     * deviceId.
     */
    private String sessionKey;
    /**
     * These three flags are set to true when a null payload arrives on the spot-check, continuous
     * or RACP characteristic; nothing in this class sets them back to false.
     */
    private boolean spotCheckDone;
    private boolean continuousDone;
    private boolean racpDone;

    /**
     * The CommandSender is created last because it takes this.deviceId, so it must come after that
     * field is assigned; it shares the same link and uses this object as its listener.
     */
    public PulseOximeterHandler(Context context, Connection link, BleDevice resultSink, String address, String deviceId, String sessionKey, ActionSink reporter, DeviceCallback callback) {
        LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.INFO, "PoInsSet_Constructor", address, deviceId, sessionKey);
        this.context = context;
        this.link = link;
        this.resultSink = resultSink;
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;
        this.reporter = reporter;
        this.poller = new CommandSender(this.link, this.deviceId, this);
    }

    @Override
    public void onNewData(String uuid, byte[] value) {
        LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.DEBUG, "haveNewData", uuid, ByteUtils2.bytesToHex(value));
        // A switch on strings compares with equals, so incoming UUIDs must match these lower-case
        // 128-bit forms exactly; any other UUID matches no case and does nothing.
        switch (uuid) {
            // Record Access Control Point
            case "00002a52-0000-1000-8000-00805f9b34fb":
                // A null payload marks the end of RACP traffic; a non-null RACP payload reaches
                // the break and is not processed.
                if (value == null) {
                    this.racpDone = true;
                    return;
                }
                break;
            // PLX spot-check measurement
            case "00002a5e-0000-1000-8000-00805f9b34fb":
                if (value == null) {
                    this.spotCheckDone = true;
                    return;
                }

                JSONObject spotCheck;
                try {
                    // A payload under 5 bytes gives null and nothing is reported; any exception
                    // from parsing or from the sink is logged as a warning and the packet is
                    // dropped.
                    spotCheck = this.parseSpotCheck(value);
                    if (null == spotCheck) {
                        return;
                    }
                    this.reporter.report(this.deviceId, this.sessionKey, "spot_check_cpo", spotCheck.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
            // PLX continuous measurement
            case "00002a5f-0000-1000-8000-00805f9b34fb":
                if (value == null) {
                    this.continuousDone = true;
                    return;
                }

                // Runs for every non-null continuous payload before parsing, so it fires even when
                // the payload is too short or fails to parse.
                MeasureManager.getInstance().notifyMeasurement(1, null, this.sessionKey, this.deviceId);
                JSONObject continuous;
                try {
                    continuous = this.parseContinuous(value);
                    if (null == continuous) {
                        return;
                    }

                    this.reporter.report(this.deviceId, this.sessionKey, "continuous_cpo", continuous.toString());
                } catch (Exception e) {
                    LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
            // Battery level
            case "00002a19-0000-1000-8000-00805f9b34fb":
                // The byte widens to a signed int when put into the JSON, so 0 to 127 pass through
                // unchanged and 0x80 to 0xFF arrive as -128 to -1.
                byte batteryLevel = value[0];
                JSONObject battery = new JSONObject();

                try {
                    battery.put("battery", batteryLevel);
                    this.reporter.report(this.deviceId, this.sessionKey, "battery_po", battery.toString());
                } catch (JSONException e) {
                    LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
                }
                break;
        }
    }

    /**
     * Packet-style callbacks carry nothing for this device; all data arrives through onNewData.
     */
    @Override
    public void onPacket(int id, int code, byte[] value) {
    }

    /**
     * The payload starts with a flags byte, then SpO2 and pulse rate, then optional timestamp,
     * measurement status, device/sensor status and pulse amplitude index, in that order. The
     * reader is called without offsets, so the reads must follow the payload order exactly. A
     * JSONException stops the remaining fields and returns what was filled so far; payloads under
     * 5 bytes give null.
     */
    private JSONObject parseSpotCheck(byte[] data) {

        if (data.length < 5) {
            return null;
        }

        ByteReader reader = new ByteReader(data, data.length);
        JSONObject object = new JSONObject();

        try {
            // Each flag is one bit of the first byte: for flags 0x06, bits 1 and 2 are set, so the
            // measurement status word and device/sensor status follow, while the timestamp, index
            // and clock flags are 0.
            int flags = reader.readByte();
            int timestampFlag = flags & 1;
            object.put("cpo_timestamp_flag", timestampFlag);
            int statusFlag = (flags >> 1) & 1;
            object.put("cpo_measurement_status_flag", statusFlag);
            int dsFlag = (flags >> 2) & 1;
            object.put("cpo_ds_status_flag", dsFlag);
            int indexFlag = (flags >> 3) & 1;
            object.put("cpo_pa_index_flag", indexFlag);
            int clockFlag = (flags >> 4) & 1;
            // The clock flag is only reported; it controls no read.
            object.put("cpo_clock_set_flag", clockFlag);

            // SpO2 and pulse rate are always read straight after the flags, before any optional
            // field.
            object.put("cpo_spo2_data", reader.readBcdFloat());

            object.put("cpo_pr_data", reader.readBcdFloat());

            // The timestamp is the first optional field, so it must be consumed before the status
            // word or later reads shift.
            if (timestampFlag == 1) {
                object.put("cpo_timestamp_data", reader.readDateTime());
            }

            if (statusFlag == 1) {
                // Only bits 5 to 15 of the status word are reported; bits 0 to 4 are not exposed.
                // Example: status 0x0080 has only bit 7 set, giving cpo_validated_data 1 and every
                // other status key 0.
                int status = reader.readUnsignedShort();
                object.put("cpo_measurement_ongoing_data", (status >> 5) & 1);
                object.put("cpo_early_estimated_data", (status >> 6) & 1);
                object.put("cpo_validated_data", (status >> 7) & 1);
                object.put("cpo_fully_qualified_data", (status >> 8) & 1);
                object.put("cpo_measurement_storage_data", (status >> 9) & 1);
                object.put("cpo_demonstration_data", (status >> 10) & 1);
                object.put("cpo_testing_data", (status >> 11) & 1);
                object.put("cpo_calibration_ongoing_data", (status >> 12) & 1);
                object.put("cpo_measurement_unavailable_data", (status >> 13) & 1);
                object.put("cpo_questionable_detected_data", (status >> 14) & 1);
                object.put("cpo_invalid_detected_data", (status >> 15) & 1);
            }

            if (dsFlag == 1) {
                // Read as 24 bits, but only bits 0 to 15 are mapped and bits 16 to 23 are dropped.
                // Example: 0x000021 sets bits 0 and 5, giving extended display update ongoing 1
                // and low perfusion detected 1.
                int dsStatus = reader.readInt24();
                object.put("cpo_extended_display_update_ongoing_data", (dsStatus) & 1);
                object.put("cpo_equipment_malfunction_data", (dsStatus >> 1) & 1);
                object.put("cpo_signal_processing_irregularity_data", (dsStatus >> 2) & 1);
                object.put("cpo_inadequate_signal_detected_data", (dsStatus >> 3) & 1);
                object.put("cpo_poor_signal_detected_data", (dsStatus >> 4) & 1);
                object.put("cpo_low_perfusion_detected_data", (dsStatus >> 5) & 1);
                object.put("cpo_erratic_signal_detected_data", (dsStatus >> 6) & 1);
                object.put("cpo_nonpulsatile_signal_detected_data", (dsStatus >> 7) & 1);
                object.put("cpo_questionable_pulse_detected_data", (dsStatus >> 8) & 1);
                object.put("cpo_signal_analysis_ongoing_data", (dsStatus >> 9) & 1);
                object.put("cpo_sensor_interface_detected_data", (dsStatus >> 10) & 1);
                object.put("cpo_sensor_unconnected_to_user_data", (dsStatus >> 11) & 1);
                object.put("cpo_unknown_sensor_connected_data", (dsStatus >> 12) & 1);
                object.put("cpo_sensor_displaced_data", (dsStatus >> 13) & 1);
                object.put("cpo_sensor_malfunctioning_data", (dsStatus >> 14) & 1);
                object.put("cpo_sensor_disconnected_data", (dsStatus >> 15) & 1);
            }

            if (indexFlag == 1) {
                // The pulse amplitude index is the last optional field, so it is read after every
                // other one.
                object.put("cpo_pulse_amplitude_index_data", reader.readBcdFloat());
            }

        } catch (JSONException e) {
            LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }

        return object;
    }

    /**
     * Uses the same approach as parseSpotCheck, but the continuous flag layout differs. Bit 0
     * selects the fast pair, bit 1 the slow pair, bit 2 the measurement status, bit 3 the
     * device/sensor status and bit 4 the pulse amplitude index. There is no timestamp or clock
     * flag. Example: flags 0x03 means the normal SpO2/PR pair is followed by the fast pair and
     * then the slow pair. Short payloads give null, and a JSONException returns a partly filled
     * object.
     */
    private JSONObject parseContinuous(byte[] data) {
        if (data.length < 5) {
            return null;
        }

        ByteReader reader = new ByteReader(data, data.length);
        JSONObject object = new JSONObject();

        try {
            int flags = reader.readByte();
            int fastFlag = flags & 1;
            object.put("cpo_spo2_pr_fast_flag", fastFlag);
            int slowFlag = (flags >> 1) & 1;
            object.put("cpo_spo2_pr_slow_flag", slowFlag);
            int statusFlag = (flags >> 2) & 1;
            object.put("cpo_measurement_status_flag", statusFlag);
            int dsFlag = (flags >> 3) & 1;
            object.put("cpo_ds_status_flag", dsFlag);
            int indexFlag = (flags >> 4) & 1;
            object.put("cpo_pa_index_flag", indexFlag);

            object.put("cpo_spo2_data", reader.readBcdFloat());

            object.put("cpo_pr_data", reader.readBcdFloat());

            // Each optional pair is read SpO2 first, then pulse rate; the fast pair always comes
            // before the slow pair when both are present.
            if (fastFlag == 1) {
                object.put("cpo_spo2_fast_data", reader.readBcdFloat());

                object.put("cpo_pr_fast_data", reader.readBcdFloat());
            }

            if (slowFlag == 1) {
                object.put("cpo_spo2_slow_data", reader.readBcdFloat());

                object.put("cpo_pr_slow_data", reader.readBcdFloat());
            }

            if (statusFlag == 1) {
                // Same bit mapping as the spot-check status word: bits 5 to 15 are reported and
                // bits 0 to 4 are skipped.
                int status = reader.readUnsignedShort();
                object.put("cpo_measurement_ongoing_data", (status >> 5) & 1);
                object.put("cpo_early_estimated_data", (status >> 6) & 1);
                object.put("cpo_validated_data", (status >> 7) & 1);
                object.put("cpo_fully_qualified_data", (status >> 8) & 1);
                object.put("cpo_measurement_storage_data", (status >> 9) & 1);
                object.put("cpo_demonstration_data", (status >> 10) & 1);
                object.put("cpo_testing_data", (status >> 11) & 1);
                object.put("cpo_calibration_ongoing_data", (status >> 12) & 1);
                object.put("cpo_measurement_unavailable_data", (status >> 13) & 1);
                object.put("cpo_questionable_detected_data", (status >> 14) & 1);
                object.put("cpo_invalid_detected_data", (status >> 15) & 1);

            }

            if (dsFlag == 1) {
                // Same mapping as in parseSpotCheck; bits 16 to 23 of the 24-bit value are not
                // reported.
                int dsStatus = reader.readInt24();
                object.put("cpo_extended_display_update_ongoing_data", (dsStatus) & 1);
                object.put("cpo_equipment_malfunction_data", (dsStatus >> 1) & 1);
                object.put("cpo_signal_processing_irregularity_data", (dsStatus >> 2) & 1);
                object.put("cpo_inadequate_signal_detected_data", (dsStatus >> 3) & 1);
                object.put("cpo_poor_signal_detected_data", (dsStatus >> 4) & 1);
                object.put("cpo_low_perfusion_detected_data", (dsStatus >> 5) & 1);
                object.put("cpo_erratic_signal_detected_data", (dsStatus >> 6) & 1);
                object.put("cpo_nonpulsatile_signal_detected_data", (dsStatus >> 7) & 1);
                object.put("cpo_questionable_pulse_detected_data", (dsStatus >> 8) & 1);
                object.put("cpo_signal_analysis_ongoing_data", (dsStatus >> 9) & 1);
                object.put("cpo_sensor_interface_detected_data", (dsStatus >> 10) & 1);
                object.put("cpo_sensor_unconnected_to_user_data", (dsStatus >> 11) & 1);
                object.put("cpo_unknown_sensor_connected_data", (dsStatus >> 12) & 1);
                object.put("cpo_sensor_displaced_data", (dsStatus >> 13) & 1);
                object.put("cpo_sensor_malfunctioning_data", (dsStatus >> 14) & 1);
                object.put("cpo_sensor_disconnected_data", (dsStatus >> 15) & 1);
            }

            if (indexFlag == 1) {
                object.put("cpo_pulse_amplitude_index_data", reader.readBcdFloat());
            }

        } catch (JSONException e) {
            LogHelper.printMethodInfo("PoInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
        }

        return object;
    }
}
