/*
 * Describes one device by its id, MAC address, firmware version, VDIType device type and password,
 * and is Serializable. Identity depends only on the device id: equals and hashCode both ignore '.'
 * and '/' in it, so ids differing only by those characters count as the same device in sets and
 * maps. No other field takes part in equality.
 */
package com.brirotro.zalnolia.model;

import android.text.TextUtils;

import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

public class Device
        implements Serializable {

    /**
     * 设备ID
     */
    private String deviceId;

    private String macAddress;

    /**
     * 设备固件版本.
     */
    private String firmwareVersion;

    private VDIType.DEVICE_TYPE deviceType;

    private String password;

    /**
     * 设备ID相同，或去掉 "." 和 "/" 后相同，即视为同一设备
     */
    @Override
    public boolean equals(Object o) {
        // Example: "AB.12/3" and "AB123" both reduce to "AB123", so they match. TextUtils.equals
        // treats two null ids as equal. Once the ids differ, a null id on either side never
        // matches.
        if (o instanceof Device) {
            Device device = (Device) o;
            // Quick path: identical ids, or two null ids, match without building stripped copies.
            if (TextUtils.equals(deviceId, device.deviceId)) {
                return true;
            } else if (deviceId != null && device.deviceId != null) {
                // replace returns new strings, so the stored ids themselves are left unchanged.
                String deviceIdThis = deviceId.replace(".", "").replace("/", "");
                String deviceIdOther = device.deviceId.replace(".", "").replace("/", "");
                if (TextUtils.equals(deviceIdThis, deviceIdOther)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Strips the same characters as equals so that equal devices hash alike; for example "X/1.0"
     * and "X10" both hash as "X10". A null id hashes to 0, matching the rule that two null ids are
     * equal.
     */
    @Override
    public int hashCode() {
        return deviceId == null ? 0 : deviceId.replace(".", "").replace("/", "").hashCode();
    }


    public String getDeviceId() {
        return deviceId;
    }

    public VDIType.DEVICE_TYPE getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Changing the id changes both equals and hashCode, so a Device should not be given a new id
     * while it sits in a HashSet or is a HashMap key.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(VDIType.DEVICE_TYPE deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "Device{" +
                "deviceId='" + deviceId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", deviceType=" + deviceType +
                ", password='" + password + '\'' +
                '}';
    }
}
