/*
 * Mutable snapshot of one raw scan hit: device handle, name, address, raw advertisement bytes,
 * signal strength and a tag. It is stamped with its creation time.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.tool.ByteUtils2;

public class BleScanResult {
    private BluetoothDevice bleDevice;
    private String deviceTag;
    private String name;
    private String address;
    private byte[] scanRecord;

    /**
     * 信号强度
     */
    private int rssi;

    public BleScanResult() {
        // The timestamp is wall-clock milliseconds taken at construction. A later setTimestamp can
        // overwrite it, for instance with the platform's own scan time.
        this.setTimestamp(System.currentTimeMillis());
    }

    /**
     * 扫描时间:时间戳
     */
    private long timestamp;

    public String getAddress() {
        return address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        // Returns the stored array itself, so changes by the caller alter this result.
        return scanRecord;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }


    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Override
    public String toString() {
        // Leaves out timestamp and deviceTag; the raw record is rendered through
        // ByteUtils2.formatHex.
        return "BleScanResults [device=" + bleDevice + ", name=" + name
                + ", address=" + address + ", scanRecord="
                + ByteUtils2.formatHex(this.scanRecord) + ", rssi=" + rssi + "]";
    }

}
