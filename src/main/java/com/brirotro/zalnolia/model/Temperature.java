/*
 * Stores one temperature reading as a row of the ORMLite table Temperature and also serves as a
 * Gson model for the same data. Columns come only from the @DatabaseField members, so
 * temperatureStatus and deviceToken live on the object in memory but never in the table. Each
 * COLUMN_ constant holds a field name, which ORMLite uses as the column name by default, so
 * queries can filter on account, profile, record time and sync flag through them. The full
 * constructor stamps one time value into both recordTime and updateTime.
 */
package com.brirotro.zalnolia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brirotro.vdireader.VDIType;

import java.io.Serializable;

@DatabaseTable(tableName = "Temperature")
public class Temperature implements Serializable {
    public static final String COLUMN_ACCOUNTID = "accountId";
    public static final String COLUMN_PROFILEID = "profileId";
    public static final String COLUMN_RECORDTIME = "recordTime";
    public static final String COLUMN_ISSYNC = "isSync";
    @DatabaseField(generatedId = true)
    @Expose(deserialize = false, serialize = false)
    private Integer id;
    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer profileId;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private Float deviceBattery;
    @DatabaseField
    private Long recordTime;
    @DatabaseField
    private Long updateTime;
    /**
     * Two separate readings stored side by side; this class never derives one from the other.
     */
    @DatabaseField
    private Float raw;
    @DatabaseField
    private Float processed;
    /**
     * The alert bounds are stored in every row, so each reading keeps the limits that were passed
     * in with it.
     */
    @DatabaseField
    @Expose(deserialize = false, serialize = false)
    private Float alertThresholdMin;
    @DatabaseField
    @Expose(deserialize = false, serialize = false)
    private Float alertThresholdMax;

    /**
     * The JSON key is latitude while the column keeps the name latitudeNew, which is the column
     * DbManager's version 9 upgrade adds with ALTER TABLE.
     */
    @DatabaseField
    @SerializedName(value = "latitude")
    private String latitudeNew;
    @DatabaseField
    @SerializedName(value = "longitude")
    private String longitudeNew;

    /**
     * Starts false on every new object, so a fresh reading counts as unsynced until setSync(true)
     * is called.
     */
    @DatabaseField
    @Expose(deserialize = false, serialize = false)
    private Boolean isSync = false;
    @Expose(deserialize = false, serialize = false)
    private VDIType.TEMPERATURE_STATUS temperatureStatus;
    /**
     * Also not persisted; it exists only on the in-memory object.
     */
    private String deviceToken;

    public Temperature() {

    }

    /**
     * recordTime and updateTime both take the single time argument; setUpdateTime can later move
     * updateTime apart while recordTime keeps the original moment.
     */
    public Temperature(Integer accountId, Integer profileId, String deviceId
        , Float deviceBattery, Long time, Float raw, Float processed, Float alertThresholdMin, Float alertThresholdMax, VDIType.TEMPERATURE_STATUS temperatureStatus) {
        this.accountId = accountId;
        this.profileId = profileId;
        this.deviceId = deviceId;
        this.deviceBattery = deviceBattery;
        this.recordTime = time;
        this.updateTime = time;
        this.raw = raw;
        this.processed = processed;
        this.alertThresholdMin = alertThresholdMin;
        this.alertThresholdMax = alertThresholdMax;
        this.temperatureStatus = temperatureStatus;
    }


    public Integer getAccountId() {
        return accountId;
    }

    public Float getAlertThresholdMax() {
        return alertThresholdMax;
    }

    public Float getAlertThresholdMin() {
        return alertThresholdMin;
    }

    public Float getDeviceBattery() {
        return deviceBattery;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public Integer getId() {
        return id;
    }

    public String getLatitudeNew() {
        return latitudeNew;
    }

    public String getLongitudeNew() {
        return longitudeNew;
    }

    public Float getProcessed() {
        return processed;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public Float getRaw() {
        return raw;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    /**
     * Accessor names drop the "is" prefix, but the column is still isSync, matching COLUMN_ISSYNC.
     */
    public Boolean getSync() {
        return isSync;
    }

    public VDIType.TEMPERATURE_STATUS getTemperatureStatus() {
        return temperatureStatus;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAlertThresholdMax(Float alertThresholdMax) {
        this.alertThresholdMax = alertThresholdMax;
    }

    public void setAlertThresholdMin(Float alertThresholdMin) {
        this.alertThresholdMin = alertThresholdMin;
    }

    public void setDeviceBattery(Float deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLatitudeNew(String latitudeNew) {
        this.latitudeNew = latitudeNew;
    }

    public void setLongitudeNew(String longitudeNew) {
        this.longitudeNew = longitudeNew;
    }

    public void setProcessed(Float processed) {
        this.processed = processed;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public void setRaw(Float raw) {
        this.raw = raw;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setSync(Boolean sync) {
        isSync = sync;
    }

    public void setTemperatureStatus(VDIType.TEMPERATURE_STATUS temperatureStatus) {
        this.temperatureStatus = temperatureStatus;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
