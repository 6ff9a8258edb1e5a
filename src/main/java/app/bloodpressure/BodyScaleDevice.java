/*
 * Decodes body-composition notifications from a Bluetooth scale into JSON and forwards them, along
 * with battery readings, to an ActionSink. onCharacteristicChanged logs every notification and
 * then dispatches on the UUID string. The battery characteristic reports its first byte. The
 * measurement characteristic either records that indications are on (null value) or runs
 * parseBodyComposition and reports the result. The parser reads a 16-bit flag word, then only the
 * fields whose bits are set, and picks kilogram or pound key names from bit 0.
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

public class BodyScaleDevice implements DataListener2 {
	
	private Context context;
	private Connection connection;
	private CommandSender protocolHandler;
	private String address, deviceId;
	private ActionSink reporter;
	private BleDevice deviceInfo;
	private boolean measurementIndicated;
	
	public BodyScaleDevice(Context context,
			final Connection manager, final BleDevice deviceInfo, final String serviceName, final String macAdd, final String deviceID, ActionSink reporter, DeviceCallback dCallback) {
		LogHelper.printMethodInfo("BsInsSet", LogHelper.LogLevel.INFO, "BsInsSet_Constructor", serviceName, macAdd, deviceID);
		this.context = context;
		this.connection = manager;
		this.deviceInfo = deviceInfo;
		this.address = macAdd;
		this.deviceId = deviceID;
		this.reporter = reporter;
		protocolHandler = new CommandSender(connection, address, this);
	}
	
	/**
	 * Returns null under 4 bytes, the flag word plus body fat, which are the only fields always
	 * read. A JSONException is logged and the partial object is still returned.
	 */
	private JSONObject parseBodyComposition(byte [] data) {
		if (data.length < 4)
			return null;
		
		ByteReader byteReader = new ByteReader(data, data.length);
		JSONObject responseData = new JSONObject();
		try {
			short flags = byteReader.readUnsignedShort();
			
			int cbsUnit = flags & 0x01;
			responseData.put("cbs_unit", cbsUnit);
			
			int timeStampFlag = (flags >> 1) & 0x01;
			responseData.put("cbs_timestamp_flag", timeStampFlag);
			
			int userIdFlag = (flags >> 2) & 0x01;
			responseData.put("cbs_user_id_flag", userIdFlag);
			
			int basalMetabolismFlag = (flags >> 3) & 0x01;
			responseData.put("cbs_basal_metabolism_flag", basalMetabolismFlag);
			
			int musclePercentageFlag = (flags >> 4) & 0x01;
			responseData.put("cbs_muscle_percentage_flag", musclePercentageFlag);
			
			int muscleMassFlag = (flags >> 5) & 0x01;
			responseData.put("cbs_muscle_mass_flag", muscleMassFlag);
			
			int fatFreeMassFlag = (flags >> 6) & 0x01;
			responseData.put("cbs_fat_free_mass_flag", fatFreeMassFlag);
			
			int softLeanMassFlag = (flags >> 7) & 0x01;
			responseData.put("cbs_soft_lean_mass_flag", softLeanMassFlag);
			
			int bodyWaterMassFlag = (flags >> 8) & 0x01;
			responseData.put("cbs_body_water_mass_flag", bodyWaterMassFlag);
			
			int impedanceFlag = (flags >> 9) & 0x01;
			responseData.put("cbs_impedance_flag", impedanceFlag);
			
			int weightFlag = (flags >> 10) & 0x01;
			responseData.put("cbs_weight_flag", weightFlag);
			
			int heightFlag = (flags >> 11) & 0x01;
			responseData.put("cbs_height_flag", heightFlag);
			
			int multiTimeFlag = (flags >> 12) & 0x01;
			// Bit 12 is only reported; no extra field is read for it.
			responseData.put("cbs_multiple_packet_measurement_flag", multiTimeFlag);
			
			int bodyFat = byteReader.readInt16();
			responseData.put("cbs_body_fat_percentage", bodyFat);

			if (timeStampFlag == 0x01) {
				responseData.put("cbs_time_stamp", byteReader
						.readDateTime());
			}

			if (userIdFlag == 0x01) {
				// Masking with 0xFF turns the signed byte into 0 to 255, so a raw 0xC8 gives user
				// id 200 instead of -56.
				int userId = (byteReader.readSignedByte()) & 0xFF;
				responseData.put("cbs_user_id", userId);
			}
			
			if(basalMetabolismFlag == 0x01){
				int basalMetabolism = byteReader.readInt16();
				responseData.put("cbs_basal_metabolism", basalMetabolism);
			}
			
			if(musclePercentageFlag == 0x01){
				int musclePercentage = byteReader.readInt16();
				responseData.put("cbs_muscle_percentage", musclePercentage);
			}

			// Bit 0 changes only the key suffix. The values stay raw 16-bit integers, and the read
			// order is the same in both branches, so the byte layout does not depend on the unit.
			if (cbsUnit == 0x00) {
				if (muscleMassFlag == 0x01) {
					int muscleMass = byteReader
							.readInt16();
					responseData.put("cbs_muscle_mass_kilograms", muscleMass);
				}

				if (fatFreeMassFlag == 0x01) {
					int fatFreeMass = byteReader
							.readInt16();
					responseData.put("cbs_fat_free_mass_kilograms", fatFreeMass);
				}

				if (softLeanMassFlag == 0x01) {
					int softLeanMass = byteReader
							.readInt16();
					responseData.put("cbs_soft_lean_mass_kilograms", softLeanMass);
				}

				if (bodyWaterMassFlag == 0x01) {
					int bodyWaterMass = byteReader
							.readInt16();
					responseData.put("cbs_body_water_mass_kilograms", bodyWaterMass);
				}

			} else {
				if (muscleMassFlag == 0x01) {
					int muscleMass = byteReader
							.readInt16();
					responseData.put("cbs_muscle_mass_pounds", muscleMass);
				}

				if (fatFreeMassFlag == 0x01) {
					int fatFreeMass = byteReader
							.readInt16();
					responseData.put("cbs_fat_free_mass_pounds", fatFreeMass);
				}

				if (softLeanMassFlag == 0x01) {
					int softLeanMass = byteReader
							.readInt16();
					responseData.put("cbs_soft_lean_mass_pounds", softLeanMass);
				}

				if (bodyWaterMassFlag == 0x01) {
					int bodyWaterMass = byteReader
							.readInt16();
					responseData.put("cbs_body_water_mass_pounds", bodyWaterMass);
				}
			}
			
			// Impedance sits between the mass fields and weight/height in the stream, so this read
			// must stay between the two unit blocks.
			if (impedanceFlag == 0x01) {
				int impedance = byteReader.readInt16();
				responseData.put("cbs_impedance", impedance);
			}

			// Example: flags 0x0402 (bits 1 and 10) with bit 0 clear reads body fat, then the
			// date-time, then one word stored as cbs_weight_kilograms.
			if (cbsUnit == 0x00) {
				if (weightFlag == 0x01) {
					int weight = byteReader.readInt16();
					responseData.put("cbs_weight_kilograms", weight);
				}
				
				if (heightFlag == 0x01) {
					int height = byteReader.readInt16();
					responseData.put("cbs_height_kilograms", height);
				}
			}else{
				if (weightFlag == 0x01) {
					int weight = byteReader.readInt16();
					responseData.put("cbs_weight_pounds", weight);
				}
				
				if (heightFlag == 0x01) {
					int height = byteReader.readInt16();
					responseData.put("cbs_height_pounds", height);
				}
			}
		} catch (JSONException e) {
			LogHelper.printMethodInfo("BsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
		}
		return responseData;
	}

	@Override
	public void onRawData(int messageId, int status, byte[] value) {
		
	}

	@Override
	public void onCharacteristicChanged(String uuid, byte[] value) {
		// Every notification is logged with its UUID and hex payload before dispatch, including
		// ones no branch handles.
		LogHelper.printMethodInfo("BsInsSet", LogHelper.LogLevel.DEBUG, "haveNewData", uuid, ByteUtils2.bytesToHex(value));
		if(uuid.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
			byte batteryValue = value[0];
			JSONObject data = new JSONObject();
			try {
				data.put("cbs_battery", batteryValue);
				reporter.report(address, deviceId, "battery_cbs", data.toString());
			} catch (JSONException e) {
				LogHelper.printMethodInfo("BsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
			}
		}else if(uuid.equals("00002a9c-0000-1000-8000-00805f9b34fb")) {
			if(value == null) {
				measurementIndicated = true;
				return;
			}
			// Raised before parsing, so it fires even when the payload is shorter than 4 bytes and
			// nothing is reported.
			MeasureManager.getInstance().notifyMeasurement(1, null, deviceId, address);
			//raise event Measurement_result here
			try {
				JSONObject parseData = parseBodyComposition(value);
				if(parseData == null) return;
				reporter.report(address, deviceId, "com.msg.cbs.measurement", parseData.toString());
			}
			catch (Exception e) {
				LogHelper.printMethodInfo("BsInsSet", LogHelper.LogLevel.WARN, "Exception", e.getMessage());
			}
		}
	}
	
}
