/*
 * Carries the identity strings reported by a connected accessory, such as firmware and hardware
 * versions, serial number, MAC and name, so they can be passed between Android components as a
 * Parcelable. Values are filled through setters after the no-argument constructor, or rebuilt by
 * CREATOR from a Parcel. The Parcel constructor reads the fourteen strings in exactly the order
 * writeToParcel writes them, so a field added or moved must change in both places at the same
 * position. deviceIp, systemId and regulatoryCertification have setters but no getters and are
 * seen only through toString and the parcel.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    private String accessoryBleFirmwareVersion;
    private String accessoryFirmwareVersion;
    private String accessoryHardwareVersion;
    private String accessoryManufacturer;
    private String accessoryModelNumber;
    private String accessoryName;
    private String accessorySerialNumber;
    private String deviceIp;
    private String deviceMac;
    private String deviceName;
    private String deviceType;
    private String protocolName;
    private String systemId;
    private String regulatoryCertification;

    /**
     * Empty constructor for building an instance step by step through the setters.
     */
    public DeviceInfo() {

    }

    /**
     * Stores the parameter into accessoryBleFirmwareVersion; the parameter name differs from the
     * field it fills.
     */
    public void setAccessoryBleFirmwareVersion(String protocoVersion) {
        this.accessoryBleFirmwareVersion = protocoVersion;
    }

    public void setAccessoryFirmwareVersion(String firmwareVersion) {
        this.accessoryFirmwareVersion = firmwareVersion;
    }

    public void setAccessoryHardwareVersion(String hardwareVersion) {
        this.accessoryHardwareVersion = hardwareVersion;
    }

    public void setAccessoryManufacturer(String accessoryManufacturer) {
        this.accessoryManufacturer = accessoryManufacturer;
    }

    public void setAccessoryModelNumber(String accessoryModelNumber) {
        this.accessoryModelNumber = accessoryModelNumber;
    }

    public void setAccessoryName(String accesoryName) {
        this.accessoryName = accesoryName;
    }

    public void setAccessorySerialNumber(String accessorySerialNumber) {
        this.accessorySerialNumber = accessorySerialNumber;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public void setRegulatoryCertification(String regulatoryCertification) {
        this.regulatoryCertification = regulatoryCertification;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    /**
     * Reads in the same order writeToParcel writes, protocolName first and regulatoryCertification
     * last; a mismatch shifts every later field.
     */
    protected DeviceInfo(Parcel in) {

        protocolName = in.readString();
        accessoryName = in.readString();
        accessoryFirmwareVersion = in.readString();
        accessoryHardwareVersion = in.readString();
        accessoryBleFirmwareVersion = in.readString();
        accessoryManufacturer = in.readString();
        accessoryModelNumber = in.readString();
        accessorySerialNumber = in.readString();
        deviceName = in.readString();
        deviceIp = in.readString();
        deviceMac = in.readString();
        deviceType = in.readString();
        systemId = in.readString();
        regulatoryCertification = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to size arrays when unparcelling
     * lists.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {

        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getAccessoryBleFirmwareVersion() {
        return accessoryBleFirmwareVersion;
    }

    public String getAccessoryFirmwareVersion() {
        return accessoryFirmwareVersion;
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccessoryHardwareVersion() {
        return accessoryHardwareVersion;
    }

    public String getAccessoryManufacturer() {
        return accessoryManufacturer;
    }

    public String getAccessoryModelNumber() {
        return accessoryModelNumber;
    }

    public String getAccessoryName() {
        return accessoryName;
    }

    public String getAccessorySerialNumber() {
        return accessorySerialNumber;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    @Override
    public String toString() {
        // Labels under the "IDPS" tag don't always match field names, e.g. "protoclString" for
        // protocolName, so text matched against this output must use the labels as written.
        return "IDPS{" +
                "protoclString='" + protocolName + '\'' +
                ", accessoryName='" + accessoryName + '\'' +
                ", accessoryFirmwareVersion='" + accessoryFirmwareVersion + '\'' +
                ", accessoryHardwareVersion='" + accessoryHardwareVersion + '\'' +
                ", accessoryBleFirmwareVersion='" + accessoryBleFirmwareVersion + '\'' +
                ", accessoryManufaturer='" + accessoryManufacturer + '\'' +
                ", accessoryModelNumber='" + accessoryModelNumber + '\'' +
                ", accessorySerialNumber='" + accessorySerialNumber + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceIP='" + deviceIp + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", systemId='" + systemId + '\'' +
                ", regulatoryCertification='" + regulatoryCertification + '\'' +
                '}';
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The flags argument is ignored; field order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(protocolName);
        parcel.writeString(accessoryName);
        parcel.writeString(accessoryFirmwareVersion);
        parcel.writeString(accessoryHardwareVersion);
        parcel.writeString(accessoryBleFirmwareVersion);
        parcel.writeString(accessoryManufacturer);
        parcel.writeString(accessoryModelNumber);
        parcel.writeString(accessorySerialNumber);
        parcel.writeString(deviceName);
        parcel.writeString(deviceIp);
        parcel.writeString(deviceMac);
        parcel.writeString(deviceType);
        parcel.writeString(systemId);
        parcel.writeString(regulatoryCertification);
    }

    public String getProtocolName() {
        return protocolName;
    }
}
