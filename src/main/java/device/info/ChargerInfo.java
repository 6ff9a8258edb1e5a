/*
 * Describes a charger: serial number, firmware, battery status and offset come from the
 * constructor, and mac and rssi are filled in later through setters. Serial number, firmware and
 * mac are also copied to snapshot fields when they are set, but offset, battery status and rssi
 * have no snapshot. The class is Serializable, and toString reports the working fields.
 */
package device.info;

import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

public class ChargerInfo implements Serializable {
	public String serialNumber;
	/**
	 * Null until setMac is called, because the constructor does not take a mac.
	 */
	public String mac;
	/**
	 * Changed by setOffset without touching any snapshot.
	 */
	public float offset;
	public String chargerFirmware;
	public VDIType.CHARGER_BATTERY_STATUS batteryStatus;
	/**
	 * Stays 0 until setRssi is called.
	 */
	public int rssi;

	public String serialNumberSnapshot;
	public String macSnapshot;
	public String chargerFirmwareSnapshot;

	public ChargerInfo(String serialNumber, String chargerFirmware, VDIType.CHARGER_BATTERY_STATUS batteryStatus, float offset) {
		this.serialNumber = serialNumber;
		this.serialNumberSnapshot = serialNumber;

		this.chargerFirmware = chargerFirmware;
		this.chargerFirmwareSnapshot = chargerFirmware;

		this.batteryStatus = batteryStatus;
		this.offset = offset;
	}

	/**
	 * Get charger battery status
	 *
	 * @return value
	 */
	public VDIType.CHARGER_BATTERY_STATUS getBatteryStatus() {
		return batteryStatus;
	}

	/**
	 * Get charger firmware
	 *
	 * @return value
	 */
	public String getChargerFirmware() {
		return chargerFirmware;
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
	 * Set mac address
	 *
	 * @param mac value
	 */
	public void setMac(String mac) {
		this.mac = mac;
		this.macSnapshot = mac;
	}

	/**
	 * Set temperature offset
	 *
	 * @param offset value
	 */
	public void setOffset(float offset) {
		this.offset = offset;
	}

	/**
	 * Set rssi
	 *
	 * @param rssi value
	 */
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ChargerInfo{").
				append("serialNumber=").append(serialNumber).
				append(", mac=").append(mac).
				append(", offset=").append(offset).
				append(", chargerFW=").append(chargerFirmware).
				append(", chargerBatteryStatus=").append(batteryStatus).
				append(", rssi=").append(rssi).
				append("}");
		return stringBuilder.toString();
	}
}
