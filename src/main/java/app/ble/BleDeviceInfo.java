/*
 * Parcelable record of one discovered device, filling the hooks ProtocolBase asks for: connect
 * interval, upper-case MAC and a resolved device type. Scanning code fills it through setters, and
 * the object then moves between Android components via writeToParcel and the parcel constructor.
 * Those two must read and write the same fields in the same order. Two string renderings,
 * describeConnection and describeSummary, give shorter log views than toString.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import app.ble.util.ProtocolBase;
import device.bpm.DeviceHasher;

public class BleDeviceInfo extends ProtocolBase implements Parcelable {
    /**
     * 设备类型,由[bleDeviceName, Manufacture]经过hash获得,
     * 也可以直接设置
     */
    private int deviceType;

    private String broadcastId;

    private String deviceName;

    private String deviceId;

    private String deviceSn;
    // 软件版本
    private String softwareVersion;
    // 硬件版本
    private String hardwareVersion;
    // 固件版本
    private String firmwareVersion;

    private int deviceUserNumber;
    /**
     * 蓝牙mac地址
     */
    private String macAddress;

    /**
     * 信号强度
     */
    private int rssi;

    /**
     * 设备的服务UUID
     */
    private List<String> serviceUuids;

    /**
     * 发现时间
     */
    @Deprecated
    private long discoveryTime;

    /**
     * Manufacturer Data
     */
    private String manufactureData;

    private String extraInfo;

    /**
     * 电池电量
     */
    private int battery;

    /**
     * 设备广播包
     */
    private byte[] scanRecord;

    /**
     * 连接间隔时间
     */
    private int connectInterval = 5 * 1000;

    /**
     * Kept so it can go through the parcel with its own class loader on the way back in.
     */
    private BluetoothDevice bleDevice;

    private boolean debugMode;


    /**
     * No setter exists for connectInterval, so this returns the 5000 ms default unless a parcel
     * carried another value.
     */
    @Override
    protected int getConnectInterval() {
        return this.connectInterval;
    }

    @Override
    protected String getMacAddressUpper() {
        // A null MAC stays null rather than throwing; "aa:bb" comes back as "AA:BB".
        return this.macAddress == null ? this.macAddress : this.macAddress.toUpperCase();
    }

    @Override
    protected int resolveDeviceType() {
        // A positive explicit type wins. Zero or a negative value falls back to DeviceHasher.hash
        // over name and manufacturer data, so setDeviceType(0) means "compute it".
        return this.deviceType > 0 ? this.deviceType : DeviceHasher.hash(this.deviceName, this.manufactureData);
    }


    public BleDeviceInfo() {
    }

    public String describeConnection() {
        // Gives e.g. "Device=X[3], broadcastID=..., service=[...][data]"; null fields print as
        // "null".
        return "Device=" + this.deviceName +
                '[' + this.deviceType + "]" +
                ", broadcastID=" + this.broadcastId +
                ", service=" + this.serviceUuids +
                '[' + this.manufactureData + ']';
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String describeSummary() {
        // Shorter log form limited to type, versions, broadcast id, MAC and signal strength.
        return "[type=" + deviceType +
                ", hardware=" + hardwareVersion +
                ", firmware=" + firmwareVersion +
                ", broadcastId=" + broadcastId +
                ", mac=" + macAddress +
                ", rssi=" + rssi + "]";
    }

    @Override
    protected String getRawManufactureData() {
        return this.manufactureData;
    }

    @Override
    public String toString() {
        // Full dump; the scan record is printed by Arrays.toString as signed decimal bytes, so
        // 0xFF shows as -1.
        return "BTDeviceInfo{" +
                ", deviceType='" + deviceType + '\'' +
                ", broadcastID='" + broadcastId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", deviceUserNumber=" + deviceUserNumber +
                ", macAddress='" + macAddress + '\'' +
                ", rssi=" + rssi +
                ", serviceUuid=" + serviceUuids +
                ", discoveryTime=" + discoveryTime +
                ", manufactureData='" + manufactureData + '\'' +
                ", battery=" + battery +
                ", scanRecord=" + Arrays.toString(scanRecord) +
                ", connectInterval=" + connectInterval +
                ", bleDevice=" + bleDevice +
                ", debugMode=" + debugMode +
                '}';
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufactureData() {
        return manufactureData;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Any value above zero overrides the hash that resolveDeviceType would otherwise compute.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDiscoveryTime(long discoveryTime) {
        this.discoveryTime = discoveryTime;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufactureData(String manufactureData) {
        this.manufactureData = manufactureData;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    /**
     * The list is stored as passed; later changes to it by the caller show through here and in the
     * parcel.
     */
    public void setServiceUuids(List<String> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getDeviceType() {
        return deviceType;
    }


    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceType);

        dest.writeString(this.broadcastId);

        dest.writeString(this.deviceName);

        dest.writeString(this.deviceId);

        dest.writeString(this.deviceSn);

        dest.writeString(this.softwareVersion);

        dest.writeString(this.hardwareVersion);

        dest.writeString(this.firmwareVersion);

        dest.writeInt(this.deviceUserNumber);

        dest.writeString(this.macAddress);

        dest.writeInt(this.rssi);

        // A null list round-trips as null through createStringArrayList on the reading side.
        dest.writeStringList(this.serviceUuids);

        dest.writeLong(this.discoveryTime);

        dest.writeString(this.manufactureData);

        dest.writeInt(this.battery);

        // A null scan record likewise comes back as null from createByteArray.
        dest.writeByteArray(this.scanRecord);

        dest.writeInt(this.connectInterval);

        dest.writeParcelable(this.bleDevice, flags);

        // The boolean travels as a byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.debugMode ? 1 : 0));
        // Written last, so it must also stay the last read in the parcel constructor.
        dest.writeString(this.extraInfo);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Android looks up this exact public static field name to rebuild instances; it delegates to
     * DeviceInfoCreator.
     */
    public static final Creator<BleDeviceInfo> CREATOR = new DeviceInfoCreator();

    /**
     * Mirror of writeToParcel; each read consumes the next value, so one mismatch shifts every
     * later field.
     */
    protected BleDeviceInfo(Parcel in) {
        this.deviceType = in.readInt();

        this.broadcastId = in.readString();

        this.deviceName = in.readString();

        this.deviceId = in.readString();

        this.deviceSn = in.readString();

        this.softwareVersion = in.readString();

        this.hardwareVersion = in.readString();

        this.firmwareVersion = in.readString();

        this.deviceUserNumber = in.readInt();

        this.macAddress = in.readString();

        this.rssi = in.readInt();

        this.serviceUuids = in.createStringArrayList();

        this.discoveryTime = in.readLong();

        this.manufactureData = in.readString();

        this.battery = in.readInt();

        this.scanRecord = in.createByteArray();

        this.connectInterval = in.readInt();

        // The BluetoothDevice class loader is needed because readParcelable must instantiate that
        // framework type.
        this.bleDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());

        this.debugMode = in.readByte() != 0;

        this.extraInfo = in.readString();
    }


}
