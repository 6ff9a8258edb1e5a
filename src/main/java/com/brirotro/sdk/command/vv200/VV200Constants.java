package com.brirotro.sdk.command.vv200;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

/**
 * Value keys of the VV200 thermometer patch.
 */
public class VV200Constants {

    /** The key names of this device's values; each value is its field name. */
    public static class DataKeys extends DataType.DataKey {
        public static String fw = "fw";
        public static String displayTemp = "displayTemp";
        public static String rawTemp = "rawTemp";
        public static String temperatureStatus = "temperatureStatus";

        /** A new list of the key names (with the common ones) on each call. */
        public static List<String> getKeyNameList() {
            return ObjectUtils.getFieldsNameList(DataKeys.class);
        }
    }
}
