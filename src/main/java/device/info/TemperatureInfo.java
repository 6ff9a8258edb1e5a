package device.info;

import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

/**
 * Reading from a patch, built with raw temperature and battery. The other values come through
 * setters, which mirror into the private snapshots.
 */
public class TemperatureInfo implements Serializable {
	public String serialNumber;
	public float rawTemperature;
	public int patchBattery;
	public float displayTemperature;
	public VDIType.TEMPERATURE_STATUS temperatureStatus;
	public long timestamp;
	public VDIType.FRAME_STATUS frameStatus;
	public String patchFirmware;
	public String mac;
	public int rssi;
	public String model;

	public String serialNumberSnapshot;
	private String macSnapshot;
	private String serialNumberBackup;
	private float displayTemperatureSnapshot;
	private VDIType.TEMPERATURE_STATUS temperatureStatusSnapshot;
	private float rawTemperatureSnapshot;
	private String patchFirmwareSnapshot;

	public TemperatureInfo(String serialNumber, float rawTemperature, int patchBattery) {
		this.serialNumber = serialNumber;
		this.serialNumberSnapshot = serialNumber;

		// Fixed model string for this class, distinct from the one in CacheTempData.
		this.model = "Gen 1.0(VV200)";

		this.rawTemperature = rawTemperature;
		this.patchBattery = patchBattery;
		// Time of object construction in epoch milliseconds. Every instance is marked REALTIME.
		this.timestamp = System.currentTimeMillis();
		this.frameStatus = VDIType.FRAME_STATUS.REALTIME;

		//Backup above information in snapshot!!!
		//Serial number
		this.serialNumberBackup = serialNumber;

		// displayTemperature, patchFirmware, temperatureStatus and mac still hold defaults here, 0
		// or null. So these snapshots start at 0 or null and get real values only through the
		// setters.
		this.displayTemperatureSnapshot = displayTemperature;
		this.rawTemperatureSnapshot = rawTemperature;
		this.patchFirmwareSnapshot = patchFirmware;
		this.temperatureStatusSnapshot = temperatureStatus;
		this.macSnapshot = mac;
	}

	/**
	 * Get display temperature
	 *
	 * @return value
	 */
	public float getDisplayTemperature() {
		return displayTemperature;
	}

	/**
	 * Get mac address
	 *
	 * @return value
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * Get patch battery
	 *
	 * @return value, unit: percent
	 */
	public int getPatchBattery() {
		return patchBattery;
	}

	/**
	 * Get patch firmware
	 *
	 * @return value
	 */
	public String getPatchFirmware() {
		return patchFirmware;
	}

	/**
	 * Get Rssi
	 *
	 * @return value
	 */
	public int getRssi() {
		return rssi;
	}

	/**
	 * Get raw temperature
	 *
	 * @return value
	 */
	public float getRawTemperature() {
		return rawTemperature;
	}

	/**
	 * Get serial number
	 *
	 * @return value
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Get temperature status
	 *
	 * @return value
	 */
	public VDIType.TEMPERATURE_STATUS getTemperatureStatus() {
		return temperatureStatus;
	}

	/**
	 * Set display temperature
	 *
	 * @param deltaTemperature value
	 */
	public void setDisplayTemperature(float deltaTemperature) {
		// The argument is stored unchanged as the display temperature.
		this.displayTemperature = deltaTemperature;
		this.displayTemperatureSnapshot = deltaTemperature;
	}

	/**
	 * Set mac address
	 *
	 * @param mac value
	 */
	public void setMac(String mac) {
		this.mac = mac;
		this.macSnapshot = mac;
	}

	/**
	 * Set patch firmware
	 *
	 * @param patchFirmware value
	 */
	public void setPatchFirmware(String patchFirmware) {
		this.patchFirmware = patchFirmware;
		this.patchFirmwareSnapshot = patchFirmware;
	}

	/**
	 * Set rssi
	 *
	 * @param rssi value
	 */
	public void setRssi(int rssi) {
		// rssi has no snapshot copy.
		this.rssi = rssi;
	}

	/**
	 * Set raw temperature
	 *
	 * @param rawTemperature value
	 */
	public void setRawTemperature(float rawTemperature) {
		this.rawTemperature = rawTemperature;
		this.rawTemperatureSnapshot = rawTemperature;
	}

	/**
	 * Set temperature status
	 *
	 * @param temperatureStatus value
	 */
	public void setTemperatureStatus(VDIType.TEMPERATURE_STATUS temperatureStatus) {
		this.temperatureStatus = temperatureStatus;
		this.temperatureStatusSnapshot = temperatureStatus;
	}


	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("TemperatureInfo{").
                append("serialNumber=").append(serialNumber).
                append(", mac=").append(mac).
                append(", rawTemperature=").append(rawTemperature).
                append(", displayTemperature=").append(displayTemperature).
                append(", temperatureStatus=").append(temperatureStatus).
                append(", patchBattery=").append(patchBattery).append("%").
                append(", patchFW=").append(patchFirmware).
                append(", rssi=").append(rssi);

		stringBuilder.append("}");
		return stringBuilder.toString();
	}
}
