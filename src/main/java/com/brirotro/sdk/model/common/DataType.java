/*
 * Provides the shared key names for sample value maps and a lookup from a key to its boxed numeric
 * type. The DataKey fields are public static but not final, so their values are read at run time.
 * getKeyNameList builds its names through ObjectUtils from the DataKey class. The TYPES table is
 * filled once in the static block and only read by getDataType. Keys missing from it, such as ecg
 * or acc, yield null, so a caller must handle those values in some other way.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.utils.ObjectUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The names of the values a VitalData/SampleData carries, and the Java type of the plain numeric
 * ones (used when a stored record is read back from JSON).
 */
public class DataType {

    /**
     * Each key's value is its field name. Device families extend this class with their own keys.
     */
    public static class DataKey {
        /**
         * Not final, so these are not compile-time constants: callers read the current value at
         * run time instead of having it inlined, and the values cannot be used as switch case
         * labels.
         */
        public static String EEAlgo = "EEAlgo";
        public static String acc = "acc";
        public static String accAccuracy = "accAccuracy";
        public static String accActivity = "accActivity";
        public static String accFrequency = "accFrequency";
        public static String accMinor = "accMinor";
        public static String accOffset = "accOffset";
        public static String accStepOffset = "accStepOffset";
        public static String accStepTotal = "accStepTotal";
        public static String accTemperature = "accTemperature";
        public static String activity = "activity";
        public static String activityScore = "activityScore";
        public static String activityState = "activityState";
        public static String avRR = "avRR";
        public static String battery = "battery";
        public static String bp = "bp";
        public static String calibratedTemp = "calibratedTemp";
        public static String chipTemperature = "chipTemperature";
        public static String crc = "crc";
        public static String dataMode = "dataMode";
        public static String dataStreamMode = "dataStreamMode";
        public static String denoiseEcg = "denoiseEcg";
        public static String deviceBattery = "deviceBattery";
        public static String deviceId = "deviceId";
        public static String deviceInfo = "deviceInfo";
        public static String deviceSN = "deviceSN";
        public static String deviceType = "deviceType";
        public static String displayBodyTemperature = "displayBodyTemperature";
        public static String ecg = "ecg";
        public static String ecgFrequency = "ecgFrequency";
        public static String ecgInMillivolt = "ecgInMillivolt";
        public static String eteResult = "eteResult";
        public static String fbAlgo = "fbAlgo";
        public static String fev1 = "fev1";
        public static String flash = "flash";
        public static String fvc = "fvc";
        public static String fwError = "fwError";
        public static String fwVer = "fwVer";
        public static String hr = "hr";
        public static String hwVer = "hwVer";
        public static String leadOn = "leadOn";
        public static String magnification = "magnification";
        public static String mef25 = "mef25";
        public static String mef50 = "mef50";
        public static String mef75 = "mef75";
        public static String mmef = "mmef";
        public static String noise = "noise";
        public static String pef = "pef";
        public static String pefGroups = "pefGroups";
        public static String posture = "posture";
        public static String protocol = "protocol";
        public static String pulsewaveEnable = "pulsewaveEnable";
        public static String rawSkinTemperature = "rawSkinTemperature";
        public static String rawTemp = "rawTemp";
        public static String receiveTime = "receiveTime";
        public static String recordTime = "recordTime";
        public static String rmssd = "rmssd";
        public static String rr = "rr";
        public static String rri = "rri";
        public static String rssi = "rssi";
        public static String rwl = "rwl";
        public static String sensorBlocks = "sensorBlocks";
        public static String smoothEcgInMillivolt = "smoothEcgInMillivolt";
        public static String snr = "snr";
        public static String tempCompensation = "tempCompensation";
        public static String tempInCompensation = "tempInCompensation";
        public static String temperature = "temperature";
        public static String time = "time";
        public static String timeZone = "timeZone";
    }

    /**
     * Raw Class values keyed by key name; within this class the map is written only in the static
     * block below.
     */
    private static final Map<String, Class> TYPES = new HashMap<>();

    static {
        // Only keys whose value is a single plain number are listed; whole-number keys map to
        // Integer, except receiveTime, recordTime and time, which map to Long.
        TYPES.put(DataKey.accAccuracy, Integer.class);
        TYPES.put(DataKey.accActivity, Integer.class);
        TYPES.put(DataKey.accFrequency, Integer.class);
        TYPES.put(DataKey.accStepOffset, Integer.class);
        TYPES.put(DataKey.accStepTotal, Integer.class);
        // Temperatures, spirometry values and similar measured quantities map to Float.
        TYPES.put(DataKey.accTemperature, Float.class);
        TYPES.put(DataKey.activityScore, Integer.class);
        TYPES.put(DataKey.activityState, Integer.class);
        TYPES.put(DataKey.avRR, Integer.class);
        TYPES.put(DataKey.battery, Integer.class);
        TYPES.put(DataKey.calibratedTemp, Float.class);
        TYPES.put(DataKey.chipTemperature, Float.class);
        TYPES.put(DataKey.deviceBattery, Integer.class);
        TYPES.put(DataKey.displayBodyTemperature, Float.class);
        TYPES.put(DataKey.ecgFrequency, Integer.class);
        TYPES.put(DataKey.fev1, Float.class);
        TYPES.put(DataKey.fvc, Float.class);
        TYPES.put(DataKey.hr, Integer.class);
        TYPES.put(DataKey.magnification, Integer.class);
        TYPES.put(DataKey.mef25, Float.class);
        TYPES.put(DataKey.mef50, Float.class);
        TYPES.put(DataKey.mef75, Float.class);
        TYPES.put(DataKey.mmef, Float.class);
        TYPES.put(DataKey.noise, Integer.class);
        TYPES.put(DataKey.pef, Float.class);
        TYPES.put(DataKey.posture, Integer.class);
        TYPES.put(DataKey.rawSkinTemperature, Float.class);
        TYPES.put(DataKey.receiveTime, Long.class);
        TYPES.put(DataKey.recordTime, Long.class);
        TYPES.put(DataKey.rmssd, Integer.class);
        TYPES.put(DataKey.rr, Integer.class);
        TYPES.put(DataKey.rssi, Integer.class);
        // snr is the only Double entry, so a reader converting decimals should check the class
        // rather than assume Float.
        TYPES.put(DataKey.snr, Double.class);
        TYPES.put(DataKey.tempCompensation, Float.class);
        TYPES.put(DataKey.tempInCompensation, Float.class);
        TYPES.put(DataKey.temperature, Float.class);
        TYPES.put(DataKey.time, Long.class);
        // timeZone is an Integer, unlike the Long time keys.
        TYPES.put(DataKey.timeZone, Integer.class);
    }

    /**
     * The wrapper class of a numeric key, or null for a key that is not a plain number.
     */
    public static Class getDataType(String key) {
        // A null key and any key not in the table, e.g. ecg, both return null.
        return key == null ? null : TYPES.get(key);
    }

    /**
     * A new list of every key name on each call, so callers may change it.
     */
    public static List<String> getKeyNameList() {
        // Reflection on DataKey.class cannot see fields declared in subclasses of DataKey, so keys
        // that device families add there are not in this list.
        return ObjectUtils.getFieldsNameList(DataKey.class);
    }
}
