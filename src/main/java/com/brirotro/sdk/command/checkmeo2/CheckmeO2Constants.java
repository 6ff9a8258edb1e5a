/*
 * Holds the BLE service and characteristic UUIDs used to reach the oximeter, plus the string keys
 * used in result maps, command parameters and device-info maps. DataKeys and DeviceInfoKeys can
 * also report the names of their own fields: the first call to getKeyNameList builds that list
 * through ObjectUtils.getFieldsNameList under the class lock and caches it in a static field, so
 * later calls return the same list without rebuilding it.
 */
package com.brirotro.sdk.command.checkmeo2;

import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectUtils;

import java.util.List;

public class CheckmeO2Constants {
    /**
     * BaseCommand parses this service UUID and the write-without-response characteristic UUID with
     * UUID.fromString when it sends a request.
     */
    public static final String UUID_SERVICE = "14839ac4-7d7e-415c-9a42-167340cf2339";
    public static final String UUID_CHARACTERISTIC_NOTIFY = "0734594A-A8E7-4B1A-A6B1-CD5243059A57";
    public static final String UUID_CHARACTERISTIC_WRITE_NO_RESPONSE = "8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3";

    /**
     * Extends DataType.DataKey, so inherited keys such as time, battery and rssi sit beside these
     * device-specific ones in the same result maps.
     */
    public static class DataKeys extends DataType.DataKey{
        public static String deviceId = "deviceId";
        public static String deviceName = "deviceName";
        public static String spo2 = "spo2";
        public static String pr = "pr";
        public static String steps = "steps";
        public static String pi = "pi";
        public static String pvi = "pvi";
        public static String chargingStatus = "chargingStatus";
        public static String waveform = "waveform";
        public static String rrp = "rrp";
        public static String chargerStatus = "chargerStatus";
        public static String fileLength = "fileLength";
        public static String payload = "payload";
        public static String deviceType = "deviceType";
        public static String leadOnCheckMe = "leadOnCheckMe";
        public static String accVectorSum = "accVectorSum";
        public static String deviceSN = "deviceSN";

        /**
         * Holds the same string as waveform, so a value stored under either key lands in the same
         * map entry.
         */
        @Deprecated
        public static String waveForm = "waveform";

        /**
         * Stays null until the first getKeyNameList call fills it.
         */
        private static List<String> dataKeyFields;

        /**
         * Synchronized so that concurrent first calls cannot build the list twice; every call
         * after the first returns the cached instance.
         */
        public synchronized static List<String> getKeyNameList() {
            if(dataKeyFields == null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(CheckmeO2Constants.DataKeys.class);
            }
            return dataKeyFields;
        }
    }

    /**
     * Parameter names for command requests; unlike the other key holders, this class offers no
     * field-name list.
     */
    public static class ParamsKeys{
        public static final String fileName = "fileName";
        public static final String packageNumber = "packageNumber";
        public static final String sampleRate = "sampleRate";
        public static final String SetTIME = "SetTIME";
        public static final String SetOxiThr = "SetOxiThr";
        public static final String SetMotor = "SetMotor";
        public static final String SetPedtar = "SetPedtar";
    }

    public static class DeviceInfoKeys {
        public static final String Model = "Model";
        public static final String SN = "SN";
        public static final String HardwareVer = "HardwareVer";
        public static final String FileVer = "FileVer";
        public static final String BootloaderVer = "BootloaderVer";
        public static final String Region = "Region";
        public static final String CurBAT = "CurBAT";
        public static final String CurBatState = "CurBatState";
        public static final String CurTIME = "CurTIME";
        public static final String CurOxiThr = "CurOxiThr";
        public static final String CurMotor = "CurMotor";
        public static final String CurPedtar = "CurPedtar";
        public static final String CurMode = "CurMode";
        public static final String FileList = "FileList";

        private static List<String> dataKeyFields;
        /**
         * Uses the same lazy, locked build as DataKeys.getKeyNameList, reflecting over this
         * class's fields instead.
         */
        public synchronized static List<String> getKeyNameList() {
            if(dataKeyFields == null) {
                dataKeyFields = ObjectUtils.getFieldsNameList(CheckmeO2Constants.DeviceInfoKeys.class);
            }
            return dataKeyFields;
        }
    }
}
