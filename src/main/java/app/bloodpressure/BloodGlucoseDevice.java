/*
 * Decodes notifications from a Bluetooth glucose meter into JSON and passes them to an ActionSink.
 * onCharacteristicChanged is the single entry point and dispatches on the characteristic UUID
 * string. For three of its five UUIDs, a null value is taken as confirmation that indications were
 * enabled: it sets a flag and, for one UUID, also writes a command. A non-null value is decoded by
 * one of the three private parsers, or logged as hex for the record UUID. Each parser walks the
 * array once with a ByteReader and reads optional fields only when their flag bit is set, and a
 * null parse result suppresses the report.
 */
package app.bloodpressure;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ByteReader;
import app.util.ByteUtils2;
import app.util.LogHelper;
import ble.BleDevice;
import bluetooth.Connection;
import bluetooth.DataListener2;
import bluetooth.DeviceCallback;
import protocol.CommandSender;
import measure.MeasureManager;

public class BloodGlucoseDevice implements DataListener2{
	
	private Context context;
	private Connection connection;
	private CommandSender protocolHandler;
	private String address, deviceId;
	private ActionSink reporter;
	private BleDevice deviceInfo;
	/**
	 * Each flag is set only when a null value arrives on its characteristic in
	 * onCharacteristicChanged.
	 */
	private boolean measurementIndicated = false, contextIndicated = false, recordIndicated = false;
	
	public BloodGlucoseDevice(Context context,
			final Connection manager, final BleDevice deviceInfo, final String serviceName, final String macAdd, final String deviceID, ActionSink reporter, DeviceCallback dCallback) {
		this.context = context;
		this.connection = manager;
		this.deviceInfo = deviceInfo;
		this.address = macAdd;
		this.deviceId = deviceID;
		this.reporter = reporter;
		// The CommandSender is built for the same connection and address and receives this
		// instance as its listener.
		protocolHandler = new CommandSender(connection, address, this);
		
	}
	
	/**
	 * Returns null for fewer than 10 bytes. Otherwise it always reads the flags byte, a 16-bit
	 * sequence and a date-time, then the optional blocks in flag order. A JSONException is printed
	 * and the partly filled object is still returned.
	 */
	private JSONObject parseMeasurement(final byte []value, final int size) {
		if (size < 10) {
			LogHelper.error("BgInsSet", "Invalidate data");
			return null;
		}
		JSONObject responseData = new JSONObject();
		try {
			ByteReader byteReader = new ByteReader(value, size);
			byte flags = byteReader.readByte();
			int offset = flags & 0x01;
			responseData.put("bg_time_offset_flag", offset);
			
			// Bit 1 is reported as bg_timestamp_flag, and this same value decides whether the
			// result float and the type/location byte are read below.
			int unit = (flags >> 1) & 0x01;
			responseData.put("bg_timestamp_flag", unit);
			
			responseData.put("bg_unit", (flags >> 2) & 0x01);
			
			// Bit 3 is reported as bg_sensor_status_flag and gates the 16-bit status word at the
			// end.
			int mTypeAndLocation = (flags >> 3) & 0x01;
			responseData.put("bg_sensor_status_flag", mTypeAndLocation);
			
			// Bit 4 is only reported; no field is read for it in this parser.
			int sensorStatus = (flags >> 4) & 0x01;
			responseData.put("bg_context_information_flag", sensorStatus);
			
			int sequence = byteReader.readInt16();
			responseData.put("sequence_number", sequence);
			
			responseData.put("measure_time", byteReader.readDateTime());
			
			// The read order is fixed: time offset, then result with type/location, then status
			// word. For example, flags 0x0B (bits 0, 1, 3) reads all three blocks in that
			// sequence.
			if (offset == 0x01) {
				short timeOffset = byteReader.readShortLittleEndian();
				responseData.put("time_offset", timeOffset);
			}
			
			if (unit == 0x01) {
				float result = byteReader.readBcdFloat();
				responseData.put("result", result);
				byte mTypeAndLocation2 = byteReader.readRawByte();
				// Low nibble is the type and high nibble the location, so a byte of 0x21 gives
				// type 1 and location 2.
				byte typeMeasurement = (byte) (mTypeAndLocation2 & 0x0F);
				responseData.put("type_measurement", typeMeasurement);
				byte locationMeasurement = (byte) ((mTypeAndLocation2 >> 4) & 0x0F);
				responseData.put("location_measurement", locationMeasurement);
			}
			
			if (mTypeAndLocation == 0x01) {
                    /* sensorStatus field:
                         *     bit 0 Device battery low at time of measurement
				         *     bit 1 Sensor malfunction or faulting at time of measurement
				         *     bit 2 Sample size insufficient at time of measurement
				         *     bit 3 Strip insertion error
				         *     bit 4 Strip type incorrect for device
				         *     bit 5 Sensor result higher than the device can process
				         *     bit 6 Sensor result lower than the device can process
				         *     bit 7 Temperature too high for successful measurement
				         *     bit 8 Temperature too low for successful measurement
				         *     bit 9 Strip pulled too soon
				         *     bit 10 Sensor fault
				         *     bit 11 Time fault
				         */
				short lowBattery = byteReader.readUnsignedShort();
				// Each status bit becomes its own 0/1 entry; for example, a word of 0x0021 yields
				// low_battery 1 and result_higher 1, and bits above 11 are ignored.
				responseData.put("low_battery", lowBattery & 0x01);
				responseData.put("sensor_mal_function", (lowBattery >> 1) & 0x01);
				responseData.put("insufficient_sample", (lowBattery >> 2) & 0x01);
				responseData.put("strip_insertion_error", (lowBattery >> 3) & 0x01);
				responseData.put("type_incorrect", (lowBattery >> 4) & 0x01);
				responseData.put("result_higher", (lowBattery >> 5) & 0x01);
				responseData.put("result_lower", (lowBattery >> 6) & 0x01);
				responseData.put("temperature_too_high", (lowBattery >> 7) & 0x01);
				responseData.put("temperature_too_low", (lowBattery >> 8) & 0x01);
				responseData.put("strip_pull_too_early", (lowBattery >> 9) & 0x01);
				responseData.put("sensor_fault", (lowBattery >> 10) & 0x01);
				responseData.put("time_fault", (lowBattery >> 11) & 0x01);
            }		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseData;
	}
	
	/**
	 * Needs at least 3 bytes, the flags byte plus the 16-bit sequence; every other field depends
	 * on a flag bit.
	 */
	private JSONObject parseMeasurementContext(final byte []value, final int size) {
		if (size < 3) {
			LogHelper.error("BgInsSet", "Invalidate data");
			return null;
		}
		JSONObject responseData = new JSONObject();
		try {
			ByteReader byteReader = new ByteReader(value, size);
			byte flags = byteReader.readByte();
			
			int carbohydratePresent = flags & 0x01;
			responseData.put("carbohydrate_present", carbohydratePresent);
			
			int mealPresent = (flags >> 1) & 0x01;
			responseData.put("meal_present", mealPresent);
			
			int testerHealthPresent = (flags >> 2) & 0x01;
			responseData.put("tester_health_present", testerHealthPresent);
			
			int exercisePresent = (flags >> 3) & 0x01;
			responseData.put("exercise_present", exercisePresent);
			
			int medicationPresent = (flags >> 4) & 0x01;
			responseData.put("medication_present", medicationPresent);
			
			int medicationUnit = (flags >> 5) & 0x01;
			responseData.put("medication_unit", medicationUnit);
			
			int hbaPresent = (flags >> 6) & 0x01;
			responseData.put("hba1c_present", hbaPresent);
			
			// When bit 7 is set, the extended flag byte is read immediately after the sequence,
			// before any other optional field, so it must stay first.
			int extendedFlagsPresent = (flags >> 7) & 0x01;
			responseData.put("extended_flags_present", extendedFlagsPresent);
			
			int sequence = byteReader.readInt16();
			responseData.put("sequence_number", sequence);
			
			if (extendedFlagsPresent == 0x01) {
				byte extendedFlag = byteReader.readByte();
				responseData.put("extended_flag", extendedFlag);
			}
			
			if (carbohydratePresent == 0x01) {
				byte carbohydrateId = byteReader.readSignedByte();
				responseData.put("carbohydrate_id", carbohydrateId);
				
				float carbohydrate = byteReader.readBcdFloat();
				responseData.put("carbohydrate", carbohydrate);
				
			}
			
			if (mealPresent == 0x01) {
				byte meal = byteReader.readSignedByte();
				responseData.put("meal", meal);
			}
			
			if (testerHealthPresent == 0x01) {
				byte testerHealth = byteReader.readRawByte();
				// Same nibble split as the measurement's type/location byte: 0x32 gives tester 2
				// and health 3.
				byte tester = (byte) (testerHealth & 0x0F);
				responseData.put("tester", tester);
				byte health = (byte) ((testerHealth >> 4) & 0x0F);
				responseData.put("health", health);
			}
			
			if (exercisePresent == 0x01) {
				int exerciseDuration = byteReader.readInt16();
				responseData.put("exercise_duration", exerciseDuration);
				
				// The signed byte is widened to int, so raw bytes above 0x7F appear as negative
				// intensities.
				int exerciseIntensity = byteReader.readSignedByte();
				responseData.put("exercise_intensity", exerciseIntensity);
			}
			
			if (medicationPresent == 0x01) {
				byte medicationId = byteReader.readSignedByte();
				responseData.put("medication_id", medicationId);
				
				float medication = byteReader.readBcdFloat();
				responseData.put("medication", medication);
			}
			
			if (hbaPresent == 0x01) {
				float hba1c = byteReader.readBcdFloat();
				responseData.put("hba1c", hba1c);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseData;
	}
	
	/**
	 * Needs 2 bytes for a single 16-bit word. Bits 0 to 10 each become a 0/1 entry; for example,
	 * 0x0401 gives low_battery 1 and multiple_bond_support 1, and higher bits are ignored.
	 */
	private JSONObject parseFeature(final byte []value, final int size) {
		if (size < 2) {
			LogHelper.error("BgInsSet", "Invalidate data");
			return null;
		}
		JSONObject responseData = new JSONObject();
		try {
			ByteReader byteReader = new ByteReader(value, size);
			short flags =  byteReader.readUnsignedShort();

			responseData.put("low_battery", flags & 0x01);
			responseData.put("sensor_malfunction_detection", (flags >> 1) & 0x01);
			responseData.put("sample_size", (flags >> 2) & 0x01);
			responseData.put("strip_insertion_error", (flags >> 3) & 0x01);
			responseData.put("strip_type_error", (flags >> 4) & 0x01);
			responseData.put("result_high_low_detection", (flags >> 5) & 0x01);
			responseData.put("temperature_high_low_detection", (flags >> 6) & 0x01);
			responseData.put("read_interrupt", (flags >> 7) & 0x01);
			responseData.put("general_fault_support", (flags >> 8) & 0x01);
			responseData.put("time_fault_support", (flags >> 9) & 0x01);
			responseData.put("multiple_bond_support", (flags >> 10) & 0x01);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseData;
	}
	
	/**
	 * Raw callbacks are ignored; all decoding for this device happens in onCharacteristicChanged.
	 */
	@Override
	public void onRawData(int messageId, int status, byte[] value) {
		
	}
	
	@Override
	public void onCharacteristicChanged(String uuid, byte[] value) {
		if(uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
			// Only the first byte is used as the battery value; any further bytes are ignored.
			byte batteryValue = value[0];
			JSONObject data = new JSONObject();
			try {
				data.put("battery", batteryValue);
				reporter.report(address, deviceId, "action_battery", data.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(uuid.equals("00002a18-0000-1000-8000-00805f9b34fb")) {
			if(value == null) {
				measurementIndicated = true;
				LogHelper.verbose("BgInsSet", "Enable indicate success");
				return;
			}
			// The measurement notice is raised before parsing, so it fires even when the payload
			// is too short or fails to parse and no report follows.
			MeasureManager.getInstance().notifyMeasurement(1, null, deviceId, address);
			//raise event Measurement_result here
			JSONObject parseData = null;
			try {
				// Any exception from the parser is printed and leaves parseData null, which ends
				// handling at the check below.
				parseData = parseMeasurement(value, value.length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if(parseData == null) return;
			
			reporter.report(address, deviceId, "action_measurement_result", parseData.toString());
		}
		else if(uuid.equals("00002a34-0000-1000-8000-00805f9b34fb")) {
			if(value == null) {
				contextIndicated = true;
				LogHelper.verbose("BgInsSet", "Enable indicate success");
				return;
			}
			JSONObject parseData = null;
			try {
				parseData = parseMeasurementContext(value, value.length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if(parseData == null) return;
			reporter.report(address, deviceId, "action_measurement_context", parseData.toString());
		}
		else if(uuid.equals("00002a52-0000-1000-8000-00805f9b34fb")) {
			if(value == null) {
				recordIndicated = true;
				LogHelper.verbose("BgInsSet", "Enable indicate success for Acme");
				// Once indications on this characteristic are confirmed, a fixed four-byte command
				// is written to the device. Later non-null values here are only logged as hex, not
				// parsed or reported.
				connection.write(address, new byte[]{0x01, 0x01, 0x00, 0x00});
				return;
			}
			LogHelper.verbose("BgInsSet", "Record:"+ByteUtils2.bytesToHex(value));
		}else if(uuid.equals("00002a51-0000-1000-8000-00805f9b34fb")) {
			JSONObject parseData = null;
			try {
				parseData = parseFeature(value, value.length);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if(parseData == null) return;
			reporter.report(address, deviceId, "action_feature", parseData.toString());
		}
		
	}
}
