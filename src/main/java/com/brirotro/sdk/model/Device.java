/*
 * Holds one discovered device: its id, name, signal strength and an open-ended map of extra
 * attributes keyed by string. Model, serial number, channel number, product type and the firmware,
 * version and sampling settings all live in that extras map. They are read and written through
 * getExtraInfo and putExtraInfo, either directly or through the DeviceInfoUtils helpers that the
 * deprecated accessors call. The JSON-string constructor converts productType and model into
 * Integer and DeviceModel values so that later typed reads succeed. Equality and hashing use the
 * id alone.
 */
package com.brirotro.sdk.model;

import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.utils.GSON;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Device implements Serializable, Cloneable{

    private static final long serialVersionUID = 8510538838259227820L;

    /**
     * Type token so the JSON string is parsed into a HashMap of String to Object; one instance
     * serves every Device because it never changes.
     */
    private static final Type sMapType = new TypeToken<HashMap<String, Object>>() {
    }.getType();

    private String id;
    private String name;
    private int rssi;
    private Map<String, Object> extras;

    /**
     * @param id        蓝牙地址
     * @param name
     * @param extrasStr extras serialized as a JSON map
     */
    public Device(String id, String name, String extrasStr) {
        // Same default signal strength of -100 that the map-only constructor passes on.
        this.rssi = -100;
        this.id = id;
        this.name = name;
        this.extras = GSON.fromJson(extrasStr, sMapType);
        if (this.extras != null) {
            Object productType = this.extras.get("productType");
            // Whatever Number type the parser produced for productType is replaced by its
            // truncated int value, so the Integer cast in getProductType succeeds; for example 3.0
            // becomes 3.
            if (productType instanceof Number) {
                this.extras.put("productType", ((Number) productType).intValue());
            }
            Object model = this.extras.get("model");
            // A model name string becomes a DeviceModel constant through setModel(String), so the
            // DeviceModel cast in getModel holds; a name that is not a constant becomes Unknown.
            if (model instanceof String) {
                setModel((String) model);
            }
        }
    }

    public Device(String id, String name, int rssi) {
        // Starts with a fresh empty map so putExtraInfo works at once.
        this(id, name, rssi, new HashMap<String, Object>());
    }

    public Device(String id, String name, Map<String, Object> extras) {
        this(id, name, -100, extras);
    }

    public Device(String id, String name, int rssi, Map<String, Object> extras) {
        this.id = id;
        this.name = name;
        this.rssi = rssi;
        // The given map is kept as is, not copied, so changes through either reference are seen by
        // both; extras must be non-null for getExtraInfo, putExtraInfo and putExtras to work.
        this.extras = extras;
    }

    public Device(Device device) {
        // Shares the source's extras map instance, unlike clone, which copies the entries into a
        // new map.
        this(device.id, device.name, device.rssi, device.getExtras());
    }

    @Override
    public Device clone() {
        Device device = null;
        try {
            // Object.clone copies fields one by one and would share the extras map; swapping in an
            // empty map before the entries are copied below keeps the clone's extras separate from
            // the original's.
            device = (Device) super.clone();
            device.setExtras(new HashMap<String, Object>());

        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable; the rssi
            // constructor also gives a fresh empty map, so both paths end in the same state.
            device = new Device(id, this.name, rssi);
        }
        device.setId(this.id);
        device.setName(this.name);
        device.setRssi(rssi);
        // The values themselves are the same objects, not copies, and entries whose value is null
        // are dropped by putExtraInfo.
        for (Map.Entry<String, Object> entry : getExtras().entrySet()) {
            device.putExtraInfo(entry.getKey(), entry.getValue());
        }
        return device;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Return Device information.
     * <p>
     * Values such as model and sn can also be read with their own getters,
     * for example <code>device.getModel()</code> or <code>device.getSn()</code>.
     *
     * @deprecated use getModel,getSn... methods instead
     */
    @Deprecated
    public Map<String, Object> getDeviceInfo() {
        return getExtras();
    }

    /**
     * @deprecated use putExtras methods instead
     */
    @Deprecated
    public void setDeviceInfo(Map<String, Object> deviceInfo) {
        setExtras(deviceInfo);
    }

    @Deprecated
    public String getFwVersion() {
        return DeviceInfoUtils.getFwVersion(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setFwVersion(String fwVersion) {
        DeviceInfoUtils.setFwVersion(this, fwVersion);
    }

    @Deprecated
    public int getEcgSamplingFrequency() {
        // Reads 128 when no ECG frequency has been stored, through the default in DeviceInfoUtils.
        return DeviceInfoUtils.getEcgSamplingFrequency(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setEcgSamplingFrequency(int ecgSamplingFrequency) {
        DeviceInfoUtils.setEcgSamplingFrequency(this, ecgSamplingFrequency);
    }

    @Deprecated
    public int getSamplingFrequency() {
        // Alias of the ECG sampling frequency.
        return getEcgSamplingFrequency();
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setSamplingFrequency(int samplingFrequency) {
        setEcgSamplingFrequency(samplingFrequency);
    }

    @Deprecated
    public String getHwVersion() {
        return DeviceInfoUtils.getHwVersion(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setHwVersion(String hwVersion) {
        DeviceInfoUtils.setHwVersion(this, hwVersion);
    }

    public String getSn() {
        return getExtraInfo("sn");
    }

    public void setSn(String sn) {
        putExtraInfo("sn", sn);
    }

    /**
     * @deprecated use getExtraInfo methods instead
     */
    @Deprecated
    public int getMagnification() {
        // The stored Integer is unboxed to int, so magnification must already be set; an absent
        // key throws NullPointerException here, and the same holds for hasHR, isEncryption and
        // getAccSamplingAccuracy.
        return DeviceInfoUtils.getMagnification(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setMagnification(int magnification) {
        DeviceInfoUtils.setMagnification(this, magnification);
    }

    /**
     * @deprecated use getExtraInfo methods instead
     */
    @Deprecated
    public boolean hasHR() {
        return DeviceInfoUtils.hasHR(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setHasHR(boolean hasHR) {
        DeviceInfoUtils.setHasHR(this, hasHR);
    }

    /**
     * @deprecated use getExtraInfo methods instead
     */
    @Deprecated
    public boolean isEncryption() {
        return DeviceInfoUtils.isEncryption(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setEncryption(boolean encryption) {
        DeviceInfoUtils.setEncryption(this, encryption);
    }

    @Deprecated
    public boolean isVV200() {
        return DeviceInfoUtils.isVV200(this);
    }

    public String getChannelNumber() {
        return getExtraInfo("channelNumber");
    }

    public void setChannelNumber(String channelNumberString) {
        putExtraInfo("channelNumber", channelNumberString);
    }

    @Deprecated
    public boolean isVV310() {
        return DeviceInfoUtils.isVV310(this);
    }

    @Deprecated
    public boolean isVV330() {
        return DeviceInfoUtils.isVV330(this);
    }

    @Deprecated
    public boolean isVV340() {
        return DeviceInfoUtils.isVV340(this);
    }

    @Deprecated
    public boolean isVVBP() {
        return DeviceInfoUtils.isVVBP(this);
    }

    @Deprecated
    public boolean isVV330_1() {
        return DeviceInfoUtils.isVV330_1(this);
    }

    /**
     * Null until setModel or the JSON constructor has stored a model; a value of another type
     * fails the cast where the caller uses it.
     */
    public DeviceModel getModel() {
        return getExtraInfo("model");
    }

    public void setModel(DeviceModel model) {
        putExtraInfo("model", model);
    }

    public void setModel(String model) {
        // valueOf is case-sensitive and throws for unknown names or null, which stores Unknown:
        // VV330 gives VV330, but vv330 gives Unknown.
        try {
            putExtraInfo("model", DeviceModel.valueOf(model));
        } catch (Exception e) {
            putExtraInfo("model", DeviceModel.Unknown);
        }
    }

    @Deprecated
    public String getManufacturer() {
        return DeviceInfoUtils.getManufacturer(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setManufacturer(String manufacturer) {
        DeviceInfoUtils.setManufacturer(this, manufacturer);
    }

    @Deprecated
    public int getAccSamplingFrequency() {
        return DeviceInfoUtils.getAccSamplingFrequency(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setAccSamplingFrequency(int accSamplingFrequency) {
        DeviceInfoUtils.setAccSamplingFrequency(this, accSamplingFrequency);
    }

    @Deprecated
    public int getAccSamplingAccuracy() {
        return DeviceInfoUtils.getAccSamplingAccuracy(this);
    }

    /**
     * @deprecated use putExtraInfo methods instead
     */
    @Deprecated
    public void setAccSamplingAccuracy(int accSamplingAccuracy) {
        DeviceInfoUtils.setAccSamplingAccuracy(this, accSamplingAccuracy);
    }

    public <T> T getExtraInfo(String key) {
        // Returns null both for a missing key and for a null value; the cast to T is unchecked, so
        // a stored value of another type throws ClassCastException only where the caller assigns
        // it, as an Integer read of a Double would.
        if (!getExtras().isEmpty()) {
            if (getExtras().get(key) != null) {
                return (T) getExtras().get(key);
            }
        }
        return null;
    }

    public <T> void putExtraInfo(String key, T value) {
        // Null values are ignored, so this can neither remove a key nor overwrite an existing
        // value with null; the earlier value stays.
        if (value != null) {
            getExtras().put(key, value);
        }
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void putExtras(Map<String, Object> map) {
        // Merges into the current map, overwriting equal keys, whereas setExtras replaces the map.
        extras.putAll(map);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public Integer getProductType() {
        Integer product = getExtraInfo("productType");
        // An absent productType reads as 0.
        if (product == null) {
            return 0;
        }
        return product;
    }

    public void setProductType(Integer product) {
        putExtraInfo("productType", product);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        Device device = (Device) o;
        // Devices with the same id but different name, rssi or extras count as equal in sets and
        // maps; id must be non-null.
        return id.equals(device.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Extras are left out of the text.
        return "Device{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", rssi=" + rssi +
                '}';
    }


}
