/*
 * Classifies BLE devices from advertised names and service UUIDs so scan code can decide which
 * devices to handle. Name checks are case-insensitive prefix matches, first against fixed prefix
 * lists and then against device types from ViatomDeviceChannelUtils. Service checks look for one
 * known UUID in a ScanResult's advertised service list. All members are static and keep no state
 * of their own.
 */
package com.brirotro.sdk.base;

import android.os.ParcelUuid;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.brirotro.sdk.model.cloud.ViatomChannelModel;
import com.brirotro.sdk.repository.cache.ViatomDeviceChannelUtils;

import java.util.List;


public class DeviceChecker {

    /**
     * Same value as VV310_Healthy, so that prefix appears twice in DEVICE_NAME_LIST.
     */
    public static final String Brirotro_ECG_ = "VV310_Healthy";
    public static final String VV310_Healthy = "VV310_Healthy";
    public static final String AOJ = "AOJ-";
    /**
     * The trailing space is part of the prefix: "bp5s 01" matches because case is ignored, but
     * "BP5S01" does not.
     */
    public static final String BP5S = "BP5S ";
    public static final String BP5C = "BP5C ";
    public static final String O2 = "O2";
    public static final String Vitalscout_ = "Vitalscout_";
    public static final String ECGRec_ = "ECGRec_";
    public static final String SpiroLink_A1 = "A1";
    public static final String SpiroLink_B1 = "B1";
    public static final String DfuTarg_First_step = "DfuTarg_First_step";
    public static final String DfuTarg_Second_step = "DfuTarg_Second_step";
    public static final String O2_Updater = "O2 Updater";
    public static final String HS2S = "HS2S";
    public static final String BabyO2 = "BabyO2";
    public static final String MightySat = "MightySat";
    public static final String C208S = "C208S";

    /**
     * Order only affects which entry matches first; any single match makes isDeviceNameValid
     * return true.
     */
    public static final String[] DEVICE_NAME_LIST = {Brirotro_ECG_, VV310_Healthy, Vitalscout_, ECGRec_, O2, BabyO2, BP5C, BP5S, C208S, AOJ, SpiroLink_A1, SpiroLink_B1, MightySat, HS2S};

    public static final String[] DEVICE_OTA_NAME_LIST = {DfuTarg_First_step, DfuTarg_Second_step, O2_Updater};

    /**
     * Returns true if the name starts with any channel model's device_type, ignoring case; an
     * empty channel list yields false.
     */
    private static boolean isCheckmeDeviceNameValid(String deviceName) {
        List<ViatomChannelModel> viatomDevices = ViatomDeviceChannelUtils.getInstance().getChannelMode();
        for (ViatomChannelModel viatomDevice : viatomDevices) {
            String type = viatomDevice.getDevice_type();
            if (StringUtils.startsWithIgnoreCase(deviceName, type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null displayName never matches, since StringUtils.startsWithIgnoreCase returns false for
     * null, so it falls through to the channel check.
     */
    public static boolean isDeviceNameValid(String displayName) {
        for (String deviceName : DEVICE_NAME_LIST) {
            if (StringUtils.startsWithIgnoreCase(displayName, deviceName)) {
                return true;
            }
        }
        return isCheckmeDeviceNameValid(displayName);
    }

    public static boolean isDeviceOTANameValid(String displayName) {
        // Null or empty names are rejected up front.
        if (TextUtils.isEmpty(displayName)) {
            return false;
        }

        for (String deviceName : DEVICE_OTA_NAME_LIST) {
            if (StringUtils.startsWithIgnoreCase(displayName, deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if the advertised service list contains the blood-pressure service UUID; a null or
     * empty list gives false.
     */
    public static boolean isBPServiceValid(ScanResult result) {
        List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
        if (serviceUuids != null && !serviceUuids.isEmpty()) {
            for (ParcelUuid parcelUuid : serviceUuids) {
                if (parcelUuid.getUuid().equals(DeviceMaster_BleSigBP.BP_SERVICE_UUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isBPServiceValid, but for the glucose service UUID.
     */
    public static boolean isGlucoseServiceValid(ScanResult result) {
        List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
        if (serviceUuids != null && !serviceUuids.isEmpty()) {
            for (ParcelUuid parcelUuid : serviceUuids) {
                if (parcelUuid.getUuid().equals(DeviceMaster_BleSigGlucose.GLS_SERVICE_UUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * name must be non-null, because String.startsWith is called on it directly.
     */
    public static boolean isO2Device(String name) {
        // These three prefixes are matched case-sensitively, so "BabyO2_1" is true but "babyo2_1"
        // falls through to the checks below.
        if (name.startsWith(C208S) || name.startsWith(BabyO2) || name.startsWith(MightySat)) {
            return true;
        }
        // Any other name starting with "O2", in any case, is reported as not O2 here; "o2ring"
        // returns false without checking the channel types.
        if (StringUtils.startsWithIgnoreCase(name, O2)) {
            return false;
        }
        return isCheckmeDeviceNameValid(name);
    }
}
