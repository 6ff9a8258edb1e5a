/*
 * Reads and writes typed Device attributes kept in the device's extras map, and parses raw
 * device-information maps, keyed by ReadDeviceInfo.DEVICE_INFO_KEY names, into typed values. The
 * Device-taking methods go through getExtraInfo and putExtraInfo, with fixed defaults for some
 * missing values and VV310 overrides on two setters. The Map-taking parsers fall back to fixed
 * values whenever an entry is missing or malformed. initModel and getDeviceModel infer the model
 * and serial number from the device name's prefix and, for a nameless device, from its address.
 */
package com.brirotro.sdk.model;

import android.text.TextUtils;

import com.brirotro.sdk.command.ReadDeviceInfo;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.utils.GSON;

import java.util.Map;

public class DeviceInfoUtils {

    public static String getFwVersion(Device device) {
        return device.getExtraInfo("fwVersion");
    }

    public static void setFwVersion(Device device, String fwVersion) {
        device.putExtraInfo("fwVersion", fwVersion);
    }

    public static Integer getEcgSamplingFrequency(Device device) {
        // The default of 128 applies only when the key is absent; a stored value is returned
        // unchanged.
        if ((Integer) device.getExtraInfo("ecgSamplingFrequency") == null) {
            return 128;
        } else {
            return device.getExtraInfo("ecgSamplingFrequency");
        }
    }

    public static void setEcgSamplingFrequency(Device device, int ECGSamplingFrequency) {
        device.putExtraInfo("ecgSamplingFrequency", ECGSamplingFrequency);
    }

    public static String getHwVersion(Device device) {
        return device.getExtraInfo("hwVersion");
    }

    public static void setHwVersion(Device device, String hwVersion) {
        device.putExtraInfo("hwVersion", hwVersion);
    }

    public static Integer getMagnification(Device device) {
        return device.getExtraInfo("magnification");
    }

    public static void setMagnification(Device device, int magnification) {
        device.putExtraInfo("magnification", magnification);
    }

    public static Boolean hasHR(Device device) {
        return device.getExtraInfo("hasHR");
    }

    public static void setHasHR(Device device, boolean hasHR) {
        device.putExtraInfo("hasHR", hasHR);
    }

    public static Boolean isEncryption(Device device) {
        return device.getExtraInfo("encryption");
    }

    public static void setEncryption(Device device, boolean encryption) {
        device.putExtraInfo("encryption", encryption);
    }

    public static boolean isVV200(Device device) {
        return device.getModel() == DeviceModel.VV200;
    }

    public static boolean isVV310(Device device) {
        return device.getModel() == DeviceModel.VV310;
    }

    public static boolean isVV330(Device device) {
        // Also true for VV310_1, so this covers two models.
        return (device.getModel() == DeviceModel.VV330) || (device.getModel() == DeviceModel.VV310_1);
    }

    public static boolean isVV330_1(Device device) {
        return isVV330_1(device.getModel());
    }

    public static boolean isVV330_1(DeviceModel model) {
        // VVABPM and VV330_2 count as VV330_1 variants here.
        return (model == DeviceModel.VV330_1) || (model == DeviceModel.VVABPM) || (model == DeviceModel.VV330_2);
    }

    public static boolean isVVEcgDevice(Device device) {
        // Covers VV330, VV310_1, VV330_1, VVABPM and VV330_2; unlike DeviceModel.isECGDevice it
        // leaves out VV340 and VVBP and includes VV310_1.
        return isVV330(device) || isVV330_1(device);
    }

    public static boolean isVV340(Device device) {
        return device.getModel() == DeviceModel.VV340;
    }

    public static boolean isVVBP(Device device) {
        return device.getModel() == DeviceModel.VVBP;
    }

    public static boolean isVV330_2(Device device) {
        return device.getModel() == DeviceModel.VV330_2;
    }

    public static DeviceModel getModel(Device device) {
        return device.getExtraInfo("model");
    }

    public static String getManufacturer(Device device) {
        return device.getExtraInfo("manufacturer");
    }

    public static void setManufacturer(Device device, String manufacturer) {
        device.putExtraInfo("manufacturer", manufacturer);
    }

    public static Integer getAccSamplingFrequency(Device device) {
        if ((Integer) device.getExtraInfo("accSamplingFrequency") == null) {
            // A missing accelerometer frequency reads as 5.
            return 5;
        } else {
            return device.getExtraInfo("accSamplingFrequency");
        }
    }

    public static void setAccSamplingFrequency(Device device, int accSamplingFrequency) {
        // For a VV310 the argument is ignored and 10 is stored; the model must already be set for
        // this to apply, for example by initModel.
        if (isVV310(device)) {
            accSamplingFrequency = 10;
        }
        device.putExtraInfo("accSamplingFrequency", accSamplingFrequency);
    }

    public static int getAccSamplingAccuracy(Device device) {
        // Unboxing throws NullPointerException when no accuracy is stored.
        return device.getExtraInfo("accSamplingAccuracy");
    }

    public static void setAccSamplingAccuracy(Device device, int accSamAccurcy) {
        if (isVV310(device)) {
            // As with the frequency setter, a VV310 always gets 32 whatever the argument.
            accSamAccurcy = 32;
        }
        device.putExtraInfo("accSamplingAccuracy", accSamAccurcy);
    }

    public static String getChannelNumber(Device device) {
        return device.getExtraInfo("channelNumber");
    }

    public static int getAccSFFromDeviceAttributeTable(Map<String, Object> deviceInfo) {
        int acc = 0;
        try {
            // Takes the text before the last hz, matched in any case: 25Hz gives 25. A missing
            // key, a value without hz, or text such as 25 Hz whose remainder is not a plain
            // integer all throw and give 250.
            String str = (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.accSamplingFrequency.toString());
            int idx = str.toLowerCase().lastIndexOf("hz");
            acc = Integer.valueOf(str.substring(0, idx));
        } catch (Exception e) {
            acc = 250;
        }

        return acc;
    }

    public static int getEcgSFFromDeviceAttributeTable(Map<String, Object> deviceInfo) {
        int ecg = 0;

        try {
            // Same parsing and 250 fallback as the accelerometer version; for example 128hz gives
            // 128.
            String str = (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.ecgSamplingFrequency.toString());
            int idx = str.toLowerCase().lastIndexOf("hz");
            ecg = Integer.valueOf(str.substring(0, idx));
        } catch (Exception e) {
            ecg = 250;
        }

        return ecg;
    }


    public static DeviceModel getModelFromVivalinkEcgDeviceInfo(Map<String, Object> deviceInfo) {
        DeviceModel model = DeviceModel.VV330;
        try {
            ReadDeviceInfo.DEVICE_INFO_KEY key = ReadDeviceInfo.DEVICE_INFO_KEY.model;
            // A DeviceModel value is used directly and a String is parsed by constant name; any
            // other value, including an absent key, means VV330_1. A String that names no
            // constant, or a null map, gives VV330.
            Object fromVivalink = deviceInfo.get(key.toString());
            if (fromVivalink instanceof DeviceModel) {
                model = (DeviceModel) fromVivalink;
            } else if (fromVivalink instanceof String) {
                model = DeviceModel.valueOf((String) deviceInfo.get(key.toString()));
            } else {
                model = DeviceModel.VV330_1;
            }
        } catch (Exception e) {
            model = DeviceModel.VV330;
        }
        return model;
    }


    // Product of the two factors in an "a*b" magnification string; defaults to 256 * 59 / 4
    public static int getMagnification(Map<String, Object> deviceInfo) {

        try {
            String fromVivalink = (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.magnification.toString());
            // split takes a regular expression, so the asterisk is escaped. Only the first two
            // parts are used: 256*59 gives 15104, 2*3*4 gives 6, and a single number such as 8 has
            // no second part and falls to the default.
            String[] tmp = fromVivalink.split("\\*");

            int a = Integer.valueOf(tmp[0]) * Integer.valueOf(tmp[1]);

            return a;
        } catch (Exception e) {
            // Integer arithmetic: 256 * 59 is 15104, and dividing by 4 gives 3776.
            return 256 * 59 / 4;
        }
    }

    public static String getManufacturer(Map<String, Object> deviceInfo) {
        try {
            // A missing key returns null, not "BRIROTRO". The default only applies when the value
            // is not a String.
            return (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.manufacturer.toString());
        } catch (Exception e) {
            return "BRIROTRO";
        }
    }

    public static int getAccSamplingAccuracy(Map<String, Object> deviceInfo) {
        try {
            // A missing key passes null to Integer.valueOf, which throws NumberFormatException, so
            // it gives 2048 just as non-numeric or non-String values do.
            return Integer.valueOf((String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.accSamplingAccuracy.toString()));
        } catch (Exception e) {
            return 2048;
        }
    }

    public static boolean isEncryption(Map<String, Object> deviceInfo) {
        try {
            String fromVivalink = (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.encryption.toString());
            // Only ENC, in any case, gives true; UNENC, other text, a missing key or a non-String
            // value all give false.
            if ("ENC".equalsIgnoreCase(fromVivalink)) {
                return true;
            } else if ("UNENC".equalsIgnoreCase(fromVivalink)) {
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasHR(Map<String, Object> deviceInfo) {
        try {
            String fromVivalink = (String) deviceInfo.get(ReadDeviceInfo.DEVICE_INFO_KEY.hasHR.toString());
            // Only the text HR, in any case, gives true.
            if (!TextUtils.isEmpty(fromVivalink) && "HR".equalsIgnoreCase(fromVivalink)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    // 初始化设备Model
    public static void initModel(Device device) {
        // The id is passed as the address argument; the serial number then comes from the same
        // name, which initVVDeviceSN needs to be non-null.
        device.setModel(getDeviceModel(device.getId(), device.getName()));
        initVVDeviceSN(device);
    }

    // Takes the serial number from the part of the device name after its prefix
    public static void initVVDeviceSN(Device device) {
        String name = device.getName();
        String sn = "";
        int offset = 0;
        // startsWith makes indexOf return 0, so the offset is the prefix length: 11 for
        // Vitalscout_ and 7 for ECGRec_. ECGRec_A1B2 yields the serial number A1B2, and a name
        // that is only the prefix stores an empty one.
        if (name.startsWith("Vitalscout_")) {
            offset = name.indexOf("Vitalscout_") + 11;
        } else if (device.getName().startsWith("ECGRec_")) {
            offset = name.indexOf("ECGRec_") + 7;
        } else {
            // Any other name leaves the serial number as it was.
            return;
        }
        sn = name.substring(offset);
        device.setSn(sn);
    }

    public static DeviceModel getDeviceModel(String address, String devName) {
        if (StringUtils.isEmpty(devName)) {
            // With no name, only an address starting with B4:E7:82, compared in upper case,
            // identifies a VV200.
            if (address.toUpperCase().startsWith("B4:E7:82")) {
                return DeviceModel.VV200;
            }
            LogUtils.w("empty device name: " + GSON.toJson(devName));
            return DeviceModel.Unknown;
        }
        // Order matters: longer prefixes are tested before the plain O2 and BP_ checks. O2_AOJ12
        // gives AOJ_O2 while O2Ring gives Checkme_O2, and BP_AOJ1 gives AOJ_BP rather than
        // BleSig_BP.
        if (devName.startsWith("O2_C208S")) {
            return DeviceModel.ChoiceMMed_C208S;
        } else if (devName.startsWith("O2_MightySat")) {
            return DeviceModel.MightySat;
        } else if (devName.startsWith("BP_AOJ")) {
            return DeviceModel.AOJ_BP;
        } else if (devName.startsWith("O2_AOJ")) {
            return DeviceModel.AOJ_O2;
        } else if (devName.startsWith("Temp_AOJ")) {
            return DeviceModel.AOJ_TEMP;
        } else if (devName.startsWith("O2")) {
            return DeviceModel.Checkme_O2;
        } else if (devName.startsWith("BP5S")) {
            return DeviceModel.BP5S;
        }  else if (devName.startsWith("BP5C")) {
            return DeviceModel.BP5S;
        } else if (devName.startsWith("WS_HS2S_")) {
            return DeviceModel.HS2S;
        } else if (devName.startsWith("GL_")) {
            return DeviceModel.BleSig_Glucose;
        } else if (devName.startsWith("BP_")) {
            return DeviceModel.BleSig_BP;
        } else if (devName.startsWith("Vitalscout_")) {
            return DeviceModel.VV310;
        } else if (devName.startsWith("ECGRec_")) {
            return DeviceModel.VV330;
        } else if (devName.startsWith("SP_A1") || devName.startsWith("SP_B1")) {
            return DeviceModel.SpiroLink;
        } else {
            return DeviceModel.Unknown;
        }
    }

    public static boolean isCheckmeO2(Device device) {
        if (StringUtils.isEmpty(device.getName())) {
            LogUtils.w("empty device name: " + GSON.toJson(device));
            return false;
        }
        // Broader than getDeviceModel: any name starting with O2 counts, including O2_AOJ and
        // O2_C208S names, and so does BabyO2, which getDeviceModel maps to Unknown.
        return device.getName().startsWith("O2") || device.getName().startsWith("BabyO2");
    }

}
