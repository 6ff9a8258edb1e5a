/*
 * Holds one device's identity and versions, set only through the constructor, plus an extras map
 * that stays mutable through putExtra and getExtras.
 */
package com.brirotro.sdk.repository.local.database;

import com.brirotro.sdk.model.DeviceModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A stored device: its identity, versions and info (such as its connect options).
 */
public class VitalDevice implements Serializable {
    private String deviceID;
    private String deviceSN;
    private String deviceName;
    private DeviceModel deviceModel;
    private String hwVersion;
    private String fwVersion;
    /**
     * extras is never null: it starts as an empty map, and the constructor keeps that map when it
     * is given null.
     */
    private Map<String, Object> extras = new HashMap<>();

    public VitalDevice() {
    }

    public VitalDevice(String deviceID, String deviceSN, String deviceName, DeviceModel deviceModel,
                       String hwVersion, String fwVersion, Map<String, Object> extras) {
        this.deviceID = deviceID;
        this.deviceSN = deviceSN;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.hwVersion = hwVersion;
        this.fwVersion = fwVersion;
        if (extras != null) {
            // The caller's map is kept as given, so putExtra writes into it and getExtras returns
            // it. Java serialization of this object fails if any extra value is not serializable.
            this.extras = extras;
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
}
