/*
 * Holds one vital-data point as plain public fields (device ID, SN, name, model, a primitive time,
 * an insertion-ordered extras map) behind the IVitalData getters and setters. The copy constructor
 * takes its values from any IVitalData, and clone() builds on it. VitalDatabase_Impl names this
 * class when the `data` table fails schema validation.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.common.IVitalData;

import java.util.LinkedHashMap;
import java.util.Map;

public class VitalDataRoom extends IVitalData {

    /**
     * The copy constructor shares the source's extras map, so clone() replaces it with a new
     * LinkedHashMap; the clone can then add or remove keys without touching the original, though
     * the values themselves stay shared. A null extras stays null.
     */
    @Override
    public VitalDataRoom clone() {
        VitalDataRoom copy = new VitalDataRoom(this);
        if (extras != null) copy.extras = new LinkedHashMap<>(extras);
        return copy;
    }

    /**
     * Leaves every field at its default, with extras as an empty LinkedHashMap.
     */
    public VitalDataRoom() {}

    /**
     * Stores the same extras map returned by getExtras() without copying it; clone() copies it
     * afterwards. A null getTime() throws NullPointerException when unboxed into
     * the primitive field.
     */
    public VitalDataRoom(IVitalData vitalData) {
        this.id = vitalData.getId();
        this.deviceID = vitalData.getDeviceID();
        this.deviceSN = vitalData.getDeviceSN();
        this.deviceName = vitalData.getDeviceName();
        this.deviceModel = vitalData.getDeviceModel();
        this.time = vitalData.getTime();
        this.extras = vitalData.getExtras();
    }

    /**
     * 数据库ID
     */
    public long id;

    /**
     * 设备ID
     */
    public String deviceID;

    /**
     * 设备SN
     */
    public String deviceSN;

    /**
     * 设备名称
     */
    public String deviceName;

    /**
     * 设备类型
     */
    public DeviceModel deviceModel;

    /**
     * 数据点的时间
     */
    public long time;

    /**
     * 扩展字段
     */
    public Map<String,Object> extras = new LinkedHashMap<>();

    /**
     * Throws NullPointerException if extras was set to null, or was copied as null from another
     * IVitalData. A key already present gets the new value in its old position.
     */
    @Override
    public void addExtras(Map<String,Object> extras){
        this.extras.putAll(extras);
    }

    @Override
    public String getDeviceID() {
        return deviceID;
    }

    @Override
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String getDeviceSN() {
        return deviceSN;
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Autoboxes the primitive field, so this never returns null; an unset time reads as 0.
     */
    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    @Override
    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    /**
     * Keeps the caller's map itself, so a later addExtras also changes that map.
     */
    @Override
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException.
     */
    @Override
    public void setTime(Long time) {
        this.time = time;
    }
}
