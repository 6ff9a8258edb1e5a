package com.brirotro.sdk.device.sig.bp;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

/**
 * Value keys of Bluetooth SIG blood-pressure monitors.
 */
public class BleSigBPConstants {

    /** The key names of this device's values; each value is its field name. */
    public static class DataKeys extends DataType.DataKey {
        public static String sys = "sys";
        public static String dia = "dia";
        public static String heartRate = "heartRate";
        public static String hsdValue = "hsdValue";
        public static String arrhythmia = "arrhythmia";
        public static String unit = "unit";
        public static String productType = "productType";
        public static String userId = "userId";

        /** A new list of the key names (with the common ones) on each call. */
        public static List<String> getKeyNameList() {
            return ObjectUtils.getFieldsNameList(DataKeys.class);
        }
    }
}
