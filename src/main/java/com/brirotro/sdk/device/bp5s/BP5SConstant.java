package com.brirotro.sdk.device.bp5s;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

/**
 * Value keys of the iHealth BP5S blood-pressure monitor.
 */
public class BP5SConstant {

    /** The key names of this device's values; each value is its field name. */
    public static class DataKeys extends DataType.DataKey {
        public static String sys = "sys";
        public static String dia = "dia";
        public static String heartRate = "heartRate";
        public static String hsdValue = "hsdValue";
        public static String arrhythmia = "arrhythmia";
        public static String unit = "unit";

        /** A new list of the key names (with the common ones) on each call. */
        public static List<String> getKeyNameList() {
            return ObjectUtils.getFieldsNameList(DataKeys.class);
        }
    }
}
