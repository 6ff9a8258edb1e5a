/*
 * Holds the map key strings used for weight-scale readings and user data. It also builds a list of
 * the key field names through ObjectUtils on first use and caches it.
 */
package com.brirotro.sdk.device.ws;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class WeightScaleConstants {

    public static class DataKeys extends DataType.DataKey {

        /**
         * These keys are public static but not final, so code that reassigns one changes the key
         * for every later reader.
         */
        public static String sex = "sex";
        public static String height = "height";
        public static String age = "age";

        public static String weight = "weight";
        public static String vfr = "vfr";
        public static String fitness = "fitness";
        public static String bmi = "bmi";
        public static String bodyWaterPercent = "bodyWaterPercent";
        public static String status = "status";
        public static String proteinRate = "proteinRate";
        public static String bodyFatRate = "bodyFatRate";
        public static String boneMass = "boneMass";
        public static String muscle = "muscle";
        public static String bmr = "bmr";
        public static String leanMass = "leanMass";
        public static String bodyAge = "bodyAge";
        public static String message = "message";
        public static String userName = "userName";

        /**
         * Null until the first getKeyNameList call, then holds the cached result.
         */
        private static List<String> dataKeyFields;

        /**
         * Synchronized, so concurrent first calls build the list only once. Every later call
         * returns the same cached list instance.
         */
        public synchronized static List<String> getKeyNameList() {
            if (dataKeyFields == null)
                dataKeyFields = ObjectUtils.getFieldsNameList(DataKeys.class);
            return dataKeyFields;
        }
    }
}
