package com.brirotro.sdk.device.sig.glucose;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

/**
 * Value keys of Bluetooth SIG glucose meters.
 */
public class BleSigGlucoseConstants {

    /** The key names of this device's values; each value is its field name. */
    public static class DataKeys extends DataType.DataKey {
        public static String unit = "unit";
        public static String glucose = "glucose";
        public static String bgmLocation = "bgmLocation";
        public static String bgmType = "bgmType";
        public static String sequenceNumber = "sequenceNumber";
        public static String productType = "productType";
        public static String manufacturer = "manufacturer";
        public static String context = "context";
        public static String status = "status";

        /** A new list of the key names (with the common ones) on each call. */
        public static List<String> getKeyNameList() {
            return ObjectUtils.getFieldsNameList(DataKeys.class);
        }
    }
}
