package com.brirotro.sdk.device.aoj;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

/**
 * Value keys of the AOJ thermometer, oximeter and blood-pressure devices.
 */
public class AOJConstants {

    /** The key names of this device's values; each value is its field name. */
    public static class DataKeys extends DataType.DataKey {
        public static String measureIndex = "measureIndex";
        public static String measureMode = "measureMode";
        public static String CurOxiThr = "CurOxiThr";
        public static String HRLowThr = "HRLowThr";
        public static String HRHighThr = "HRHighThr";

        /** A new list of the key names (with the common ones) on each call. */
        public static List<String> getKeyNameList() {
            return ObjectUtils.getFieldsNameList(DataKeys.class);
        }
    }
}
