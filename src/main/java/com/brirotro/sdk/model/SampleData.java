/*
 * Holds one vital-sign sample. Identity fields such as id, device ID, serial and name are plain
 * fields. Measurements go through the inherited putData/getData under DataType.DataKey keys. The
 * JSON hooks forward to JsonDataParser and pass this instance along. The copy constructor also
 * backs clone and carries over identity, time and extras.
 */
package com.brirotro.sdk.model;

import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IDataDeserializer;
import com.brirotro.sdk.model.common.IVitalData;
import com.brirotro.sdk.model.common.JsonDataParser;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.NullableConcurrentHashMap;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

public class SampleData extends IVitalData implements IDataDeserializer {

    /**
     * setExtras replaces this map. addExtras and the copy constructor instead putAll into it.
     */
    public Map<String, Object> extras = new NullableConcurrentHashMap<>();

    /**
     * @see SampleData#getId()
     * @see SampleData#setId(long)
     */
    public long id;
    public DeviceModel deviceModel;
    /**
     * @see SampleData#getDeviceID()
     * @see SampleData#setDeviceID(String)
     */
    public String deviceID;
    /**
     * @see SampleData#getDeviceID()
     * @see SampleData#setDeviceID(String)
     */
    public String deviceId;
    /**
     * @see SampleData#getDeviceSN()
     * @see SampleData#setDeviceSN(String)
     */
    public String deviceSN;
    /**
     * @see SampleData#getDeviceName()
     * @see SampleData#setDeviceName(String)
     */
    public String deviceName;

    /**
     * @see SampleData#getTime()
     * @see SampleData#setTime(Long)
     */
    public Long time;

    /**
     * Mirrors time; only setTime assigns it.
     */
    public Long recordTime;


    public SampleData() {
    }

    /**
     * Makes a new extras map but shares its values. Time goes through setTime, so recordTime and
     * the time data entry are filled too. Values stored with putData under other keys are not
     * copied here.
     */
    public SampleData(IVitalData vitalData) {
        this.id = vitalData.getId();
        this.deviceID = vitalData.getDeviceID();
        this.deviceId = vitalData.getDeviceID();
        this.deviceSN = vitalData.getDeviceSN();
        this.deviceName = vitalData.getDeviceName();
        this.deviceModel = vitalData.getDeviceModel();
        this.setTime(vitalData.getTime());
        this.extras.putAll(vitalData.getExtras());
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Writes both spellings of the ID so the two public fields stay equal. Assigning either field
     * directly leaves them out of step, and getDeviceID reads only deviceID.
     */
    @Override
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        this.deviceId = deviceID;
    }

    @Override
    public String getDeviceSN() {
        return deviceSN;
    }

    @Override
    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    @Deprecated
    public void setBattery(Integer battery) {
        putData(DataType.DataKey.battery, battery);
    }

    @Deprecated
    public void setEcg(int[] ecg) {
        // A null or empty array is ignored, so any value stored earlier stays in place; setRri,
        // setRwl and setAcc follow the same rule.
        if (ecg != null && ecg.length > 0) {
            putData(DataType.DataKey.ecg, ecg);
        }
    }

    @Deprecated
    public void setRri(int[] rri) {
        if (rri != null && rri.length > 0) {
            putData(DataType.DataKey.rri, rri);
        }
    }

    @Deprecated
    public void setRwl(int[] rwl) {
        if (rwl != null && rwl.length > 0) {
            putData(DataType.DataKey.rwl, rwl);
        }
    }

    @Deprecated
    public void setAcc(Motion[] acc) {
        if (acc != null && acc.length > 0) {
            putData(DataType.DataKey.acc, acc);
        }
    }

    @Deprecated
    public void setBattery(String battery) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text such as
        // "85%".
        putData(DataType.DataKey.battery, Integer.parseInt(battery));
    }

    @Deprecated
    public Integer getBattery() {
        // Throws ClassCastException if something other than an Integer is stored under the battery
        // key.
        return (Integer) getData(DataType.DataKey.battery);
    }

    @Override
    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public void addExtras(Map<String, Object> extras) {
        this.extras.putAll(extras);
    }

    @Deprecated
    public Integer getAverageRr() {
        return getAverageRR();
    }

    @Deprecated
    public Integer getRr() {
        return getRR();
    }

    @Deprecated
    public Integer getHr() {
        // Returns -1 rather than null when no heart-rate entry is stored.
        return getData(DataType.DataKey.hr) == null ? Integer.valueOf(-1) : (Integer) getData(DataType.DataKey.hr);
    }

    @Override
    public String toString() {
        // Serialises through GSON, so the output includes the public fields and can be costly for
        // large sample arrays.
        return GSON.toJson(this);
    }


    @Override
    public Long getTime() {
        return time;
    }

    @Override
    public void setTime(Long time) {
        // Keeps three copies in step: the field, recordTime and the data entry under the time key.
        // A null time is stored in all three.
        this.time = time;
        this.recordTime = time;

        putData(DataType.DataKey.time, time);
    }

    public String toFileString() {
        // Flattens the sample with the inherited format() and passes that map to DataJsonConverter
        // to produce the file JSON text.
        Map<String, Object> data = format();
        return DataJsonConverter.toFileJson(data);
    }

    /**
     * Field initialisers run first, so extras already exists when initWithFormated fills the
     * object.
     */
    public SampleData(DataJsonConverter.DataFormatedFile vitalData) {
        initWithFormated(vitalData);
    }

    @Override
    public SampleData clone() {
        // Does not call Object.clone; it builds a new instance through the copy constructor, with
        // the same limits on what gets copied.
        return new SampleData(this);
    }

    @Override
    public float[] parseFloatJsonArray(JsonArray jsonArrayWrapper, JsonDeserializationContext jsonContext) {
        // Each parse hook passes this instance so that JsonDataParser can work with the sample's
        // own state.
        return JsonDataParser.toFloatArray(this, jsonArrayWrapper, jsonContext);
    }

    @Override
    public int[] parseIntJsonArray(JsonArray jsonArrayWrapper, JsonDeserializationContext jsonContext) {
        return JsonDataParser.toIntArray(this, jsonArrayWrapper, jsonContext);
    }

    @Override
    public Motion[] parseMotionJsonArray(JsonArray jsonArrayWrapper, JsonDeserializationContext jsonContext) {
        return JsonDataParser.toMotionArray(this, jsonArrayWrapper, jsonContext);
    }

    @Override
    public Class getDataType(String s) {
        return JsonDataParser.resolveDataType(this, s);
    }

    @Override
    public Map deserializeSampleData(JsonObject jsonObjectWrapper, Type type, JsonDeserializationContext jsonContext) {
        return JsonDataParser.parseDataMap(this, jsonObjectWrapper, type, jsonContext);
    }

    /**
     * Adds nothing; it makes the inherited key constants reachable as SampleData.DataKey.
     */
    @Deprecated
    public static class DataKey extends com.brirotro.sdk.model.common.DataType.DataKey {

    }
}
