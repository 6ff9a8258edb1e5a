/*
 * Records a discovered device's serial number, mac and rssi from the constructor, and its device
 * type later through setDeviceType. Serial number, mac and type are each mirrored into snapshot
 * fields. getMac and toString read the mac from macSnapshot rather than from mac.
 */
package device.info;

import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	public String serialNumber;
	public String mac;
	/**
	 * Null until setDeviceType is called.
	 */
	public VDIType.DEVICE_TYPE deviceType;
	public int rssi;

	public String serialNumberSnapshot;
	public String macSnapshot;
	public VDIType.DEVICE_TYPE deviceTypeSnapshot;

	public DeviceInfo(String serialNumber, String mac, int rssi) {
		this.serialNumber = serialNumber;
		this.serialNumberSnapshot = serialNumber;

		this.mac = mac;
		this.macSnapshot = mac;

		this.rssi = rssi;
	}

	/**
	 * Get device type
	 *
	 * @return value
	 */
	public VDIType.DEVICE_TYPE getDeviceType() {
		return deviceType;
	}

	/**
	 * Get mac address
	 *
	 * @return value
	 */
	public String getMac() {
		// Reads the snapshot copy, which equals mac unless the public field is written directly
		// after construction.
		return macSnapshot;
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
	 * Set device type
	 *
	 * @param deviceType value
	 */
	public void setDeviceType(VDIType.DEVICE_TYPE deviceType) {
		this.deviceType = deviceType;
		this.deviceTypeSnapshot = deviceType;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("DeviceInfo{").
				append("serialNumber=").append(serialNumber).
				append(", mac=").append(macSnapshot).
				append(", deviceType=").append(deviceType).
				append(", rssi=").append(rssi).
				append("}");
		return stringBuilder.toString();
	}
}
