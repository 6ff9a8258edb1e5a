/*
 * Holds one temperature reading from a patch together with the patch's device details, all set in
 * one constructor call. Each value passed in is written to a working field and again to a matching
 * snapshot field, and the serial number also goes to a backup field. The firmware and temperature
 * status setters update both copies together, while battery, rssi and model have no snapshot.
 * History frames store an rssi of -1 instead of the value given. toString prints the working
 * fields only.
 */
package device.info;

import com.brirotro.vdireader.VDIType;

public class CacheTempData {
	//Device information
	public String serialNumber;
	public String model;
	public String patchFirmware;
	public int patchBattery;
	public String mac;
	public int rssi;

	public String serialNumberSnapshot;
	public String serialNumberBackup;

	//Temperature data
	public long timestamp;
	public long timestampSnapshot;
	public float rawTemperature;
	public float rawTemperatureSnapshot;
	public float displayTemperature;
	public float displayTemperatureSnapshot;
	/**
	 * Not set by the constructor, so it stays null until setTemperatureStatus is called.
	 */
	public VDIType.TEMPERATURE_STATUS temperatureStatus;
	public VDIType.TEMPERATURE_STATUS temperatureStatusSnapshot;
	public VDIType.FRAME_STATUS frameStatus;
	public VDIType.FRAME_STATUS frameStatusSnapshot;

	public String patchFirmwareSnapshot;
	public String macSnapshot;

	public CacheTempData(String serialNumber, float rawTemp, float displayTemp, long timestamp, String firmware, int battery, String mac, int rssi, VDIType.FRAME_STATUS frameStatus) {
		this.serialNumber = serialNumber;

		this.serialNumberSnapshot = serialNumber;

		// Always this fixed model text, whatever the input.
		this.model = "Gen 1.5(VV200-6)";

		this.patchFirmware = firmware;

		this.patchBattery = battery;

		this.mac = mac;

		// Example: rssi -70 with a HISTORY frame stores -1, while -70 with any other status, or
		// with a null status, stores -70.
		if(frameStatus != null && frameStatus == VDIType.FRAME_STATUS.HISTORY)
		{
			//rssi = -1 for history data
			this.rssi = -1;  
		} else {
			this.rssi = rssi;
		}

		this.displayTemperature = displayTemp;
		this.rawTemperature = rawTemp;
		this.timestamp = timestamp;
		this.frameStatus = frameStatus;
		
		//Backup above information in snapshot!!!
		//Serial number
		this.serialNumberBackup = serialNumber;

		// temperatureStatusSnapshot is not filled here, so like temperatureStatus it stays null
		// until setTemperatureStatus runs.
		this.displayTemperatureSnapshot = displayTemp;
		this.rawTemperatureSnapshot = rawTemp;
		this.patchFirmwareSnapshot = firmware;
		this.timestampSnapshot = timestamp;
		this.frameStatusSnapshot = frameStatus;
		this.macSnapshot = mac;
	}

	public String getMac() {
		return mac;
	}

	// Getter ===================================================================
	public float getDisplayTemperature() {
		return displayTemperature;
	}

	/**
	 * Returns the same field as getMac.
	 */
	public String getMacAddress() {
		return mac;
	}

	public int getPatchBattery() {
		return patchBattery;
	}

	public String getPatchFirmware() {
		return patchFirmware;
	}

	public int getRssi() {
		return rssi;
	}

	public float getRawTemperature() {
		return rawTemperature;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public VDIType.TEMPERATURE_STATUS getTemperatureStatus() {
		return temperatureStatus;
	}

	// Setter ===================================================================

	public void setPatchBattery(int patchBattery) {
		this.patchBattery = patchBattery;
	}

	/**
	 * Writes the working value and the snapshot together so the two stay equal.
	 */
	public void setPatchFirmware(String patchFirmware) {
		this.patchFirmware = patchFirmware;
		this.patchFirmwareSnapshot = patchFirmware;
	}

	public void setTemperatureStatus(VDIType.TEMPERATURE_STATUS temperatureStatus) {
		this.temperatureStatus = temperatureStatus;
		this.temperatureStatusSnapshot = temperatureStatus;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CacheTempData{").append("serialNumber=").append(serialNumber);
		stringBuilder.append(", mac=").append(mac);
		stringBuilder.append(", rawTemperature=").append(rawTemperature);
		stringBuilder.append(", displayTemperature=").append(displayTemperature);
		stringBuilder.append(", temperatureStatus=").append(temperatureStatus);
		// The battery value is followed by a percent sign, for example "patchBattery=85%".
		stringBuilder.append(", patchBattery=").append(patchBattery).append("%");

		stringBuilder.append(", patchFW=").append(patchFirmware);

		stringBuilder.append(", rssi=").append(rssi);

		stringBuilder.append("}");
		return stringBuilder.toString();
	}
}
