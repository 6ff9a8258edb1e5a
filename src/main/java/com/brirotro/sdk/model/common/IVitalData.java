/*
 * Holds one vital-sign record. Identity fields (device ID, SN, name, model, time, id) are kept by
 * the subclass, and every measurement is kept in the extras map that the subclass exposes through
 * getExtras. The typed setters and getters wrap putData and getData, using keys from
 * DataType.DataKey. The add methods append to stored arrays, so samples can build up across calls.
 * format flattens a record into an ordered map that toSimpleString turns into JSON, and
 * initWithFormated fills a record from a parsed DataJsonConverter file. Equality compares the
 * identity fields plus a deep comparison of the extras.
 */
package com.brirotro.sdk.model.common;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.vv200.VV200Constants;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.utils.DateFormat;
import com.brirotro.sdk.utils.ObjectUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public abstract class IVitalData implements Serializable {

    public abstract void setDeviceModel(DeviceModel deviceModel);
    public abstract DeviceModel getDeviceModel();
    public abstract void setDeviceID(String deviceID);
    public abstract String getDeviceID();
    public abstract void setDeviceSN(String deviceSN);
    public abstract String getDeviceSN();
    public abstract void setDeviceName(String deviceName);
    public abstract String getDeviceName();
    public abstract Long getTime();
    public abstract void setTime(Long time);
    public abstract long getId();
    public abstract void setId(long id);
    /**
     * putData and the add methods write into whatever map this returns, so stored values persist
     * only if it returns the record's own map rather than a fresh one.
     */
    public abstract Map<String, Object> getExtras();
    public abstract void setExtras(Map<String, Object> extras);

    public abstract void addExtras(Map<String, Object> extras);

    public void setTemperature(Float value) {
        putData(DataType.DataKey.temperature, value);
    }

    /**
     * A missing temperature comes back as -1 rather than null, so callers get a number in every
     * case.
     */
    public Float getTemperature() {
        Float temperature =  getData(DataType.DataKey.temperature);
        if (temperature == null) {
            return -1f;
        } else {
            return temperature;
        }
    }

    public void setLeadOn(Boolean leadOn) {
        putData(DataType.DataKey.leadOn, leadOn);
    }

    /**
     * An absent lead-on flag reads as false, never null.
     */
    public Boolean isLeadOn() {
        Boolean leadOn = getData(DataType.DataKey.leadOn);
        if (leadOn == null) {
            return false;
        } else {
            return leadOn;
        }
    }

    public void setHR(Integer hr) {
        putData(DataType.DataKey.hr, hr);
    }

    /**
     * Reads the key twice and returns -1 when nothing is stored. getRMSSD, getRR and getAverageRR
     * use the same -1 fallback.
     */
    public Integer getHR() {
        if (getData(DataType.DataKey.hr) == null) {
            return -1;
        } else {
            return getData(DataType.DataKey.hr);
        }
    }

    public void setRmssd(Integer rmssd) {
        putData(DataType.DataKey.rmssd, rmssd);
    }

    public Integer getRMSSD() {
        if (getData(DataType.DataKey.rmssd) == null) {
            return -1;
        } else {
            return  getData(DataType.DataKey.rmssd);
        }
    }

    public void setRR(Integer rr) {
        putData(DataType.DataKey.rr, rr);
    }

    public Integer getRR() {
        if (getData(DataType.DataKey.rr) == null) {
            return -1;
        } else {
            return  getData(DataType.DataKey.rr);
        }
    }

    public void setFlash(Boolean flash) {
        putData(DataType.DataKey.flash, flash);
    }

    /**
     * An absent flash flag reads as false, matching isLeadOn.
     */
    public Boolean isFlash() {
        Boolean flash = getData(DataType.DataKey.flash);
        if (flash == null) {
            return false;
        } else {
            return flash;
        }
    }

    /**
     * Unlike isFlash and isLeadOn, this returns null when no activity value is stored.
     */
    public Boolean isActivity() {
        return getData(DataType.DataKey.activity);
    }

    public void setActivity(Boolean activity) {
        putData(DataType.DataKey.activity, activity);
    }

    public void setMagnification(int magnification) {
        putData(DataType.DataKey.magnification, magnification);
    }

    public int getMagnification() {
        return getData(DataType.DataKey.magnification);
    }

    /**
     * A null or empty array is ignored, so any ECG already stored stays in place. The array is
     * handed to putData with no copy made here.
     */
    public void setECG(int[] ecg) {
        if (ecg == null || ecg.length <= 0) return;
        putData(DataType.DataKey.ecg, ecg);
    }

    public int[] getECG() {
        return getData(DataType.DataKey.ecg);
    }

    /**
     * Divides each raw sample by the stored magnification. For example, a sample of 2500 with
     * magnification 1000 gives 2.5. Returns null when no ECG is stored, and a missing or
     * non-positive magnification is replaced by the default below.
     */
    public float[] getEcgInMillivolt() {
        if (getData(DataType.DataKey.ecg) == null) {
            return null;
        }
        Integer magnification = getData(DataType.DataKey.magnification);
        if (magnification == null || magnification <= 0) {
            // fallback magnification when none is stored
            magnification = 3776;
        }
        int[] ecg = getData(DataType.DataKey.ecg);
        float[] millivolt = new float[ecg.length];
        for (int i = 0; i < ecg.length; i++) {
            // The float cast keeps the fraction; plain int division would turn 2500 / 1000 into 2.
            millivolt[i] = ecg[i] / (float)(magnification * 1.0);
        }

        return millivolt;
    }

    /**
     * Same empty-input rule as setECG: a null or zero-length array leaves the stored RRI
     * untouched.
     */
    public void setRRI(int[] rris) {
        if (rris == null || rris.length <= 0) return;
        putData(DataType.DataKey.rri, rris);
    }

    public int[] getRRI() {
        return getData(DataType.DataKey.rri);
    }

    /**
     * Same empty-input rule as setECG, applied to RWL.
     */
    public void setRWL(int[] rwl) {
        if (rwl == null || rwl.length <= 0) return;
        putData(DataType.DataKey.rwl, rwl);
    }

    public int[] getRWL() {
        return getData(DataType.DataKey.rwl);
    }

    public void setAverageRR(Integer avRR) {
        putData(DataType.DataKey.avRR, avRR);
    }

    public Integer getAverageRR() {
        if (getData(DataType.DataKey.avRR) == null) {
            return -1;
        } else {
            return  getData(DataType.DataKey.avRR);
        }
    }

    public int getAccAccuracy() {
        return getData(DataType.DataKey.accAccuracy);
    }

    public void setAccAccuracy(int accAccuracy) {
        putData(DataType.DataKey.accAccuracy, accAccuracy);
    }

    /**
     * Same empty-input rule as setECG, applied to accelerometer motions.
     */
    public void setACC(Motion[] accs) {
        if (accs == null || accs.length <= 0) return;
        putData(DataType.DataKey.acc, accs);
    }

    public Motion[] getACC() {
        return getData(DataType.DataKey.acc);
    }

    /**
     * Same empty-input rule as setECG, applied to accelerometer offsets.
     */
    public void setACCOffset(int[] accs) {
        if (accs == null || accs.length <= 0) return;
        putData(DataType.DataKey.accOffset, accs);
    }

    public int[] getACCOffset() {
        return getData(DataType.DataKey.accOffset);
    }

    /**
     * The cast is unchecked and the type is inferred from the caller's assignment. Reading a key
     * as the wrong type therefore fails with ClassCastException at the call site, not inside this
     * method. An empty map and a key mapped to null both give null.
     */
    public <T> T getData(String key) {
        if (getExtras().isEmpty()) {
            return null;
        }
        if (getExtras().get(key) != null) {
            return (T) getExtras().get(key);
        }
        return null;
    }

    /**
     * Null values are stored too, so a key can be present with a null value. hasData reports such
     * a key as false, while the containsKey checks in format still emit it.
     */
    public <T> void putData(String key, T value) {
        getExtras().put(key, value);
    }

    /**
     * Does nothing when the extras map itself is null.
     */
    public <T> void removeData(String key) {
        if (getExtras() == null) return;
        getExtras().remove(key);
    }

    /**
     * True only when the key is present and mapped to a non-null value.
     */
    public boolean hasData(String key) {
        if (getExtras() == null || getExtras().isEmpty() || !getExtras().containsKey(key)) {
            return false;
        }

        return getExtras().get(key) != null;
    }

    /**
     * Appends to any stored RRI array. ArrayUtils.addAll returns a new array, so stored {800, 810}
     * plus 790 becomes {800, 810, 790}. With nothing cached, the passed array itself is stored,
     * and unlike setRRI an empty argument is accepted.
     */
    public void addRRI(int... rris) {
        if (rris == null) return;
        int[] cache = getData(DataType.DataKey.rri);
        if (cache == null) {
            putData(DataType.DataKey.rri, rris);
            return;
        }
        int[] sum = ArrayUtils.addAll(cache, rris);
        putData(DataType.DataKey.rri, sum);
    }

    /**
     * Same append rule as addRRI, applied to ECG samples.
     */
    public void addECG(int... ecgs) {
        if (ecgs == null) return;
        int[] cache = getData(DataType.DataKey.ecg);
        if (cache == null) {
            putData(DataType.DataKey.ecg, ecgs);
            return;
        }
        int[] sum = ArrayUtils.addAll(cache, ecgs);
        putData(DataType.DataKey.ecg, sum);
    }

    /**
     * Same append rule as addRRI, applied to RWL values.
     */
    public void addRWL(int... rwls) {
        if (rwls == null) return;
        int[] cache = getData(DataType.DataKey.rwl);
        if (cache == null) {
            putData(DataType.DataKey.rwl, rwls);
            return;
        }
        int[] sum = ArrayUtils.addAll(cache, rwls);
        putData(DataType.DataKey.rwl, sum);
    }

    /**
     * Same append rule as addRRI, applied to Motion samples.
     */
    public void addACC(Motion... accs) {
        if (accs == null) return;
        Motion[] cache = getData(DataType.DataKey.acc);
        if (cache == null) {
            putData(DataType.DataKey.acc, accs);
            return;
        }
        Motion[] sum = ArrayUtils.addAll(cache, accs);
        putData(DataType.DataKey.acc, sum);
    }

    /**
     * Device model is compared with ==, and extras with ObjectUtils.mapDeepEquals. Time and id are
     * not part of equality, so two records that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof IVitalData)) return false;
        IVitalData tmp = (IVitalData) obj;
        return Objects.equals(getDeviceID(), tmp.getDeviceID()) &&
                Objects.equals(getDeviceSN(), tmp.getDeviceSN()) &&
                Objects.equals(getDeviceName(), tmp.getDeviceName()) &&
                getDeviceModel() == tmp.getDeviceModel() &&
                ObjectUtils.mapDeepEquals(getExtras(), tmp.getExtras());
    }

    @Override
    public int hashCode() {
        // Extras are compared deeply in equals, so they are left out here to keep the hash
        // consistent with equals.
        return Objects.hash(getDeviceID(), getDeviceSN(), getDeviceName(), getDeviceModel());
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Serializes the ordered map built by format into the simple-file JSON form through
     * DataJsonConverter.
     */
    public String toSimpleString() {
        Map<String, Object> simpleMap = format();
        return DataJsonConverter.toSimpleFileJson(simpleMap);
    }

    /**
     * Builds the output in a fixed order: identity fields, then common measurements, then the
     * remaining DataType keys sorted by name, then algorithm results, then device-family keys.
     * LinkedHashMap keeps insertion order. A later put on an existing key replaces the value but
     * keeps the key's first position.
     */
    public Map<String, Object> format() {
        Map<String, Object> out = new LinkedHashMap<>();
        // The same ID is written under both "deviceId" and "deviceID".
        out.put("deviceId", getDeviceID());
        out.put("deviceID", getDeviceID());
        out.put("deviceName", getDeviceName());
        out.put("deviceModel", getDeviceModel());
        out.put("deviceSN", getDeviceSN());
        // Prefers getTime and otherwise takes the time key from extras. One of the two must be
        // present, because the result is unboxed into a long.
        long recordTime = getTime() == null ? (Long) getData(DataType.DataKey.time) : getTime();
        out.put("recordTime", recordTime);
        // Turns the epoch milliseconds into a readable string using the pattern in
        // DateFormat.sPattern.
        String recordDateTime = DateFormatUtils.format(recordTime, DateFormat.sPattern);
        out.put("recordDateTime", recordDateTime);
        // Each measurement is emitted only if its key exists in extras, even when that key maps to
        // null.
        if (getExtras().containsKey(DataType.DataKey.flash)) {
            out.put("flash", getData(DataType.DataKey.flash));
        }
        if (getExtras().containsKey(DataType.DataKey.leadOn)) {
            out.put("leadOn", getData(DataType.DataKey.leadOn));
        }
        if (getExtras().containsKey(DataType.DataKey.hr)) {
            out.put("hr", getData(DataType.DataKey.hr));
        }
        if (getExtras().containsKey(DataType.DataKey.rmssd)) {
            out.put("rmssd", getData(DataType.DataKey.rmssd));
        }
        if (getExtras().containsKey(DataType.DataKey.rr)) {
            out.put("rr", getData(DataType.DataKey.rr));
        }
        if (getExtras().containsKey(DataType.DataKey.rri)) {
            out.put("rri", getData(DataType.DataKey.rri));
        }
        if (getExtras().containsKey(DataType.DataKey.rwl)) {
            out.put("rwl", getData(DataType.DataKey.rwl));
        }
        if (getExtras().containsKey(DataType.DataKey.acc)) {
            out.put("acc", getData(DataType.DataKey.acc));
        }
        if (getExtras().containsKey(DataType.DataKey.ecg)) {
            out.put("ecg", getData(DataType.DataKey.ecg));
        }
        if (getExtras().containsKey(DataType.DataKey.snr)) {
            out.put("snr", getData(DataType.DataKey.snr));
        }
        if (getExtras().containsKey(DataType.DataKey.noise)) {
            out.put("noise", getData(DataType.DataKey.noise));
        }
        if (getExtras().containsKey(DataType.DataKey.deviceType)) {
            out.put("deviceType", getData(DataType.DataKey.deviceType));
        }
        if (getExtras().containsKey(DataType.DataKey.time)) {
            out.put("time", getData(DataType.DataKey.time));
        }
        if (getExtras().containsKey(DataType.DataKey.ecgFrequency)) {
            out.put("ecgFrequency", getData(DataType.DataKey.ecgFrequency));
        }
        if (getExtras().containsKey(DataType.DataKey.deviceType)) {
            out.put("deviceType", getData(DataType.DataKey.deviceType));
        }

        // Lists every key DataType knows about. The skip list below drops, by case-insensitive
        // match, keys already written above and EEAlgo, which is written afterward.
        List<String> keys = com.brirotro.sdk.model.common.DataType.getKeyNameList();

        // remaining known keys, sorted by name
        TreeMap<String, Object> treeMap = new TreeMap<>();
        for (String key : keys) {

            if (key.equalsIgnoreCase("deviceID")||
                    key.equalsIgnoreCase("deviceName")||
                    key.equalsIgnoreCase("deviceModel")||
                    key.equalsIgnoreCase("deviceType")||
                    key.equalsIgnoreCase("time")||
                    key.equalsIgnoreCase(DataType.DataKey.hr)||
                    key.equalsIgnoreCase(DataType.DataKey.rmssd)||
                    key.equalsIgnoreCase(DataType.DataKey.rr)||
                    key.equalsIgnoreCase(DataType.DataKey.acc)||
                    key.equalsIgnoreCase(DataType.DataKey.ecg)||
                    key.equalsIgnoreCase(DataType.DataKey.rri)||
                    key.equalsIgnoreCase(DataType.DataKey.rwl)||
                    key.equalsIgnoreCase(DataType.DataKey.leadOn)||
                    key.equalsIgnoreCase(DataType.DataKey.flash) ||
                    key.equalsIgnoreCase(DataType.DataKey.snr) ||
                    key.equalsIgnoreCase(DataType.DataKey.noise)||
                    key.equalsIgnoreCase(DataType.DataKey.EEAlgo)||
                    key.equalsIgnoreCase(DataType.DataKey.deviceType)||
                    key.equalsIgnoreCase(DataType.DataKey.time)||
                    key.equalsIgnoreCase(DataType.DataKey.ecgFrequency)||
                    key.equalsIgnoreCase(DataType.DataKey.deviceType)) {
                continue;
            }
            // A key matching "BP" is output under the lowercase name "bp", with its value read
            // through DataKey.bp.
            if (key.equalsIgnoreCase("BP")) {
                if (getExtras().containsKey(key)) {
                    treeMap.put("bp", getData(DataType.DataKey.bp));
                }
            }else if (key.equalsIgnoreCase(DataType.DataKey.ecgFrequency)) {
                if (getExtras().containsKey(key)) {
                    treeMap.put("sf", getData(DataType.DataKey.ecgFrequency));
                }
            } else if (getExtras().containsKey(key)) {
                treeMap.put(key, getData(key));
            }

        }
        // Copies the sorted entries into the ordered output, so they follow the fixed fields
        // alphabetically.
        for (Map.Entry<String,Object> entry : treeMap.entrySet()) {
            out.put(entry.getKey(), entry.getValue());
        }
        // 保存算法结果
        if (getExtras().containsKey(DataType.DataKey.eteResult)) {
            // All three sources write the same EEAlgo output key, so the last one present wins:
            // EEAlgo over fbAlgo, and fbAlgo over eteResult.
            out.put(DataType.DataKey.EEAlgo, getData(DataType.DataKey.eteResult));
        }
        if (getExtras().containsKey(DataType.DataKey.fbAlgo)) {
            out.put(DataType.DataKey.EEAlgo, getData(DataType.DataKey.fbAlgo));
        }
        if (getExtras().containsKey(DataType.DataKey.EEAlgo)) {
            out.put(DataType.DataKey.EEAlgo, getData(DataType.DataKey.EEAlgo));
        }
        // 保存checkmeO2算法结果
        List<String> checkMeO2keys = CheckmeO2Constants.DataKeys.getKeyNameList();
        // Drops names that DataType already lists, so those keys stay in the sorted pass or the
        // skip list and are not written again here.
        checkMeO2keys.removeAll(keys);
        for (String key : checkMeO2keys) {
            if (getExtras().containsKey(key)) {
                out.put(key, getData(key));
            }
        }
        //保存BP5S算法结果
        List<String> bp5SKeys = BP5SConstant.DataKeys.getKeyNameList();
        // Same de-duplication against DataType, applied to BP5S keys.
        bp5SKeys.removeAll(keys);
        for (String key : bp5SKeys) {
            if (getExtras().containsKey(key)) {
                out.put(key, getData(key));
            }
        }
        // Same de-duplication for glucose keys, and next for BLE SIG blood-pressure keys.
        List<String> bgmKeys = BleSigGlucoseConstants.DataKeys.getKeyNameList();
        bgmKeys.removeAll(keys);
        for (String key : bgmKeys) {
            if (getExtras().containsKey(key)) {
                out.put(key, getData(key));
            }
        }
        List<String> bpKeys = BleSigBPConstants.DataKeys.getKeyNameList();
        bpKeys.removeAll(keys);
        for (String key : bpKeys) {
            if (getExtras().containsKey(key)) {
                out.put(key, getData(key));
            }
        }
        return out;
    }

    /**
     * Matches on device ID alone, ignoring case, so "ab12" and "AB12" match. Returns false if
     * either ID is null or empty, so two records without IDs never count as the same device.
     */
    public boolean isFromSameDevice(IVitalData data) {
        if (data == null) return false;
        if (!StringUtils.isEmpty(data.getDeviceID()) && !StringUtils.isEmpty(getDeviceID())) {
            return getDeviceID().equalsIgnoreCase(data.getDeviceID());
        }
        return false;
    }

    /**
     * Copies every field of the parsed file into this record: identity fields through the setters,
     * everything else into extras through putData. Nulls are stored as present keys, so the
     * containsKey checks in format then see each of these keys even where the file had no value.
     */
    protected void initWithFormated(DataJsonConverter.DataFormatedFile file) {
        setDeviceID(file.deviceID);
        setDeviceSN(file.deviceSN);
        setDeviceName(file.deviceName);
        setDeviceModel(file.deviceModel);
        // Time is kept both through setTime and under the time extras key; format writes the
        // latter separately as "time".
        setTime(file.time);

        putData(DataType.DataKey.deviceType, file.deviceType);
        putData(DataType.DataKey.time, file.time);
        putData(DataType.DataKey.receiveTime, file.receiveTime);


        putData(DataType.DataKey.leadOn, file.leadOn);
        putData(DataType.DataKey.crc, file.crc);
        putData(DataType.DataKey.flash, file.flash);

        putData(DataType.DataKey.activity, file.activity);
        putData(DataType.DataKey.activityState, file.activityState);
        putData(DataType.DataKey.activityScore, file.activityScore);
        putData(DataType.DataKey.posture, file.posture);

        putData(DataType.DataKey.magnification, file.magnification);
        putData(DataType.DataKey.acc, file.acc);
        putData(DataType.DataKey.accMinor, file.acc_minor);
        putData(DataType.DataKey.accOffset, file.accOffset);
        putData(DataType.DataKey.ecg, file.ecg);
        putData(DataType.DataKey.rri, file.rri);
        putData(DataType.DataKey.rwl, file.rwl);
        putData(DataType.DataKey.rr, file.rr);
        putData(DataType.DataKey.hr, file.hr);
        putData(DataType.DataKey.rmssd, file.rmssd);

        putData(DataType.DataKey.snr, file.snr);
        putData(DataType.DataKey.noise, file.noise);

        putData(DataType.DataKey.temperature, file.temperature);
        putData(DataType.DataKey.accTemperature, file.accTemperature);
        putData(DataType.DataKey.chipTemperature, file.chipTemperature);
        putData(DataType.DataKey.rawSkinTemperature, file.rawSkinTemperature);
        putData(DataType.DataKey.displayBodyTemperature, file.displayBodyTemperature);
        putData(DataType.DataKey.calibratedTemp, file.calibratedTemp);

        putData(DataType.DataKey.accActivity, file.accActivity);
        putData(DataType.DataKey.accStepOffset, file.accStepOffset);
        putData(DataType.DataKey.accStepTotal, file.accStepTotal);

        // format reads this value back and outputs it under the "bp" key.
        putData(DataType.DataKey.bp, file.bp);
        putData(DataType.DataKey.avRR, file.avRR);
        putData(DataType.DataKey.accAccuracy, file.accAccuracy);
        putData(DataType.DataKey.accFrequency, file.accFrequency);
        putData(DataType.DataKey.ecgFrequency, file.ecgFrequency);
        putData(DataType.DataKey.rssi, file.rssi);
        // 基本参数添加完毕
        putData(DataType.DataKey.battery, file.battery);

        // 添加VV200特有数据字段
        putData(VV200Constants.DataKeys.fw, file.fw);
        putData(VV200Constants.DataKeys.displayTemp, file.displayTemp);
        putData(VV200Constants.DataKeys.rawTemp, file.rawTemp);
        putData(VV200Constants.DataKeys.temperatureStatus, file.temperatureStatus);

        //添加checkMeO2特有数据字段
        putData(CheckmeO2Constants.DataKeys.spo2, file.spo2);
        putData(CheckmeO2Constants.DataKeys.pi, file.pi);
        putData(CheckmeO2Constants.DataKeys.pr, file.pr);
        putData(CheckmeO2Constants.DataKeys.steps, file.steps);
        putData(CheckmeO2Constants.DataKeys.accVectorSum, file.accVectorSum);

        putData(CheckmeO2Constants.DataKeys.chargerStatus, file.chargerStatus);
        putData(CheckmeO2Constants.DataKeys.waveForm, file.waveForm);
        putData(CheckmeO2Constants.DataKeys.fileLength, file.fileLength);
        putData(CheckmeO2Constants.DataKeys.leadOnCheckMe, file.leadOnCheckMe);

        // BP5S 特有数据字段
        putData(BP5SConstant.DataKeys.sys, file.sys);
        putData(BP5SConstant.DataKeys.dia, file.dia);
        putData(BP5SConstant.DataKeys.dia, file.dia);

        putData(BP5SConstant.DataKeys.heartRate, file.heartRate);
        putData(BP5SConstant.DataKeys.hsdValue, file.hsdValue);
        putData(BP5SConstant.DataKeys.arrhythmia, file.arrhythmia);

        //Sig Glucose
        putData(BleSigGlucoseConstants.DataKeys.unit, file.unit);
        putData(BleSigGlucoseConstants.DataKeys.glucose, file.glucose);
        putData(BleSigGlucoseConstants.DataKeys.bgmLocation, file.bgmLocation);
        putData(BleSigGlucoseConstants.DataKeys.bgmType, file.bgmType);
        // 序列号
        putData(BleSigGlucoseConstants.DataKeys.sequenceNumber, file.sequenceNumber);
        putData(BleSigGlucoseConstants.DataKeys.productType, file.productType);
        putData(BleSigGlucoseConstants.DataKeys.manufacturer, file.manufacturer);
        putData(BleSigGlucoseConstants.DataKeys.context, file.context);
        putData(BleSigGlucoseConstants.DataKeys.status, file.status);

        //BLE SIG BP
        putData(BleSigBPConstants.DataKeys.productType, file.productType);
        putData(BleSigBPConstants.DataKeys.userId, file.userId);

        // AOJ
        putData(AOJConstants.DataKeys.measureIndex, file.measureIndex);
        putData(AOJConstants.DataKeys.measureMode, file.measureMode);
        putData(AOJConstants.DataKeys.CurOxiThr, file.CurOxiThr);
        putData(AOJConstants.DataKeys.HRLowThr, file.HRLowThr);
        putData(AOJConstants.DataKeys.HRHighThr, file.HRHighThr);
    }
}
