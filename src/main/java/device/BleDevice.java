/*
 * Holds one scanned BLE device's name, address, signal strength and IDs; it is serializable, sorts
 * by RSSI and counts as equal by address.
 */
package device;

import java.io.Serializable;

public class BleDevice implements Serializable,Comparable<BleDevice> {

    public String deviceName;
    public String deviceAddress;
    public int rssi;
    public int deviceId;
    public int id;
    public int mode;
    public int length;
    public boolean enabled;
    @Override
    public int compareTo(BleDevice o) {
        return this.rssi > o.rssi?-1:this.rssi==o.rssi?0:1;
    }

    /**
     * Equality and hash both use only deviceAddress, so two scans of one address count as one
     * device in a set or map.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        BleDevice peripheral = (BleDevice) obj;
        return deviceAddress.equals(peripheral.deviceAddress);
    }

    @Override
    public int hashCode() {
        return deviceAddress == null ? 0 : deviceAddress.hashCode();
    }

    @Override
    public String toString() {
        return "BleDevice [mDeviceName=" + deviceName
                + ", mDeviceAddress=" + deviceAddress + ", mRssi=" + rssi
                + ", mDeviceId=" + deviceId + ", mId=" + id + ", mIs=" + mode + ", mLen=" + length + "]";
    }

}
