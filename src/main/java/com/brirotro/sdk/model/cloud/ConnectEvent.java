/*
 * Holds the body of a device connect report. Every field is set once in the constructor and none
 * has a setter. Only sensorId and connectTime have getters, so the other five fields can be read
 * only through reflection, for example by a field-based JSON serializer.
 */
package com.brirotro.sdk.model.cloud;

import java.io.Serializable;

/**
 * The body of a device connect report (license/tenants/{t}/device/connect).
 */
public class ConnectEvent implements Serializable {
    private String sensorId;
    private String deviceType;
    private int timezone;
    private String timezoneName;
    private String id;
    private String appId;
    private long connectTime;

    public ConnectEvent(String sensorId, String deviceType, int timezone, String timezoneName,
                        String id, String appId, long connectTime) {
        this.sensorId = sensorId;
        this.deviceType = deviceType;
        this.timezone = timezone;
        this.timezoneName = timezoneName;
        this.id = id;
        this.appId = appId;
        this.connectTime = connectTime;
    }

    public String getSensorId() {
        return sensorId;
    }

    public long getConnectTime() {
        return connectTime;
    }
}
