/*
 * Holds one event entry for an upload: a type, a device name and a payload object fixed at
 * construction, plus optional times, battery, thresholds, sensor blocks and a message that are set
 * afterwards. The class is Serializable, and it exposes only setters.
 */
package com.brirotro.sdk.repository.model;

import java.io.Serializable;

/**
 * One entry of a systemEvent/dataEvent upload: its kind, the device, the payload and its time.
 */
public class EventData implements Serializable {
    private String type;
    private String deviceName;
    private Object data;
    /**
     * Boxed types let each optional field stay null when its setter is never called, unlike
     * primitives, which would default to 0.
     */
    private Long recordTime;
    private Long collectTime;
    private Integer deviceBattery;
    private Integer curOxiThr;
    private Integer hrHighThr;
    private Integer hrLowThr;
    private Long sensorBlocks;
    /**
     * Set only through setPatchMessage; stays null otherwise.
     */
    private String patchMessage;

    public EventData(String type, String deviceName, Object data) {
        this.type = type;
        this.deviceName = deviceName;
        this.data = data;
    }

    /**
     * Same as the three-argument constructor, with the record time also set; the collect time is
     * still left to setCollectTime.
     */
    public EventData(String type, String deviceName, Object data, Long recordTime) {
        this(type, deviceName, data);
        this.recordTime = recordTime;
    }

    public void setCollectTime(Long collectTime) {
        this.collectTime = collectTime;
    }

    public void setDeviceBattery(Integer deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public void setCurOxiThr(Integer curOxiThr) {
        this.curOxiThr = curOxiThr;
    }

    public void setHRHighThr(Integer hrHighThr) {
        this.hrHighThr = hrHighThr;
    }

    public void setHRLowThr(Integer hrLowThr) {
        this.hrLowThr = hrLowThr;
    }

    public void setSensorBlocks(Long sensorBlocks) {
        this.sensorBlocks = sensorBlocks;
    }

    public void setPatchMessage(String patchMessage) {
        this.patchMessage = patchMessage;
    }
}
