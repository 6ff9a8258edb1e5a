/*
 * Holds fixed lookup tables that map numeric hardware codes to part names for a device's product,
 * Bluetooth chip, accelerometer, battery manager, ADC, flash, battery and ECG front end. Each
 * nested class fills a static map once when the class loads and offers two lookups: valueOf turns
 * a code into a name, and typeOf scans the entries to turn a name back into a code. A typeOf
 * lookup that finds no match returns 0, which is also the first code in every table.
 */
package com.brirotro.sdk.device.vv330;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HardwareModeInformation {

    /**
     * 产品类型
     */
    public static class ProductType {

        /**
         * The only table kept private; the other classes expose their maps as public static fields
         * that callers can read or change.
         */
        private static Map<Integer, String> sMap = new HashMap<>();

        static {
            sMap.put(0, "VV330");
            sMap.put(1, "VV350");
        }

        /**
         * Linear scan using case-sensitive String.equals; a null argument never matches and so
         * yields 0.
         */
        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            // Not found returns 0, the same as "VV330", so typeOf("VV999") and typeOf("VV330")
            // both give 0.
            return 0;
        }

        public static String valueOf(int type){
            // Unknown codes return null rather than a default name, e.g. valueOf(5) is null.
            return sMap.get(type);
        }
    }

    /**
     * 蓝牙芯片类型
     */
    public static class BleChipType {
        /**
         * Public and non-final, so a caller that puts or removes entries changes what both lookups
         * return for everyone.
         */
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "nRF52832");
            sMap.put(1, "nRF52840");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            // A miss returns 0, which valueOf maps back to "nRF52832", not to null.
            return 0;
        }

        public static String valueOf(int type){
           return sMap.get(type);
        }
    }

    /**
     * 加速度芯片类型
     */
    public static class AccChipType {

        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "BMA280");
            sMap.put(1, "BMA456");
            // Codes are consecutive from 0; typeOf("BM250") returns 2.
            sMap.put(2, "BM250");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            // A miss gives 0, indistinguishable from a match on "BMA280".
            return 0;
        }

        public static String valueOf(int type){
            return sMap.get(type);
        }
    }

    /**
     * 电池管理芯片类型
     */
    public static class BatteryManagementChipType {

        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "STNS01");
            // typeOf("STBC03") gives 1; valueOf(2) gives null because no code 2 is stored.
            sMap.put(1, "STBC03");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            return 0;
        }

        public static String valueOf(int type){
            return sMap.get(type);
        }
    }

    /**
     * ＡＤＣ芯片类型
     */
    public static class AdcChipType {

        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            // Holds a single entry, so typeOf returns 0 whether or not the name matches.
            sMap.put(0, "ADS1115");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            return 0;
        }

        public static String valueOf(int type){
            return sMap.get(type);
        }
    }

    /**
     * Flash存储芯片类型
     */
    public static class FlashChipType {

        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "NOR512bitFLASH");
            sMap.put(1, "NOR128bitFLASH");
            sMap.put(2, "NOR1GbitFLASH");
            // Four codes, 0 to 3; typeOf("NAND4GbitFLASH") returns 3.
            sMap.put(3, "NAND4GbitFLASH");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            return 0;
        }

        public static String valueOf(int type){
            return sMap.get(type);
        }
    }

    /**
     * 电池类型
     */
    public static class BatteryType {
        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "恒泰120mAh");
            sMap.put(1, "贵航380mAh");
            sMap.put(2, "中顺芯400mAh");
            // Code 255 is the one non-consecutive code; typeOf("undefined") returns 255, but an
            // unmatched name still returns 0, a real battery entry.
            sMap.put(255, "undefined");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            return 0;
        }

        public static String valueOf(int type){
            // Codes 3 through 254 are unmapped and return null.
            return sMap.get(type);
        }
    }

    /**
     * ECG芯片类型
     */
    public static class AfeChipType {

        public static Map<Integer, String> sMap;

        static {
            sMap = new HashMap<>();
            sMap.put(0, "AD8232");
            sMap.put(1, "AD8233");
        }

        public static int typeOf(String version) {

            Set<Map.Entry<Integer, String>> set = sMap.entrySet();
            for (Map.Entry<Integer, String> str : set) {
                if (str.getValue().equals(version)) {
                    return str.getKey();
                }
            }
            // A miss returns 0, the same as "AD8232".
            return 0;
        }

        public static String valueOf(int type){
            return sMap.get(type);
        }
    }
}
