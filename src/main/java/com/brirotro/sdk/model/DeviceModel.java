/*
 * Lists the supported device models, each with a fixed integer code, and sorts them into ECG,
 * health, temperature, Bluetooth SIG and other groups through static checks.
 */
package com.brirotro.sdk.model;

public enum DeviceModel {
    Unknown(0),//0
    VV200(1), // 1
    VV310(2), // 2
    VV310_1(3), // 3
    VV330(4),//4 ecg
    VV340(5), //5 ecg
    VVBP(6), //6 bp
    VVABPM(7), //7 abpm
    VV330_1(8), //8
    Checkme_O2(9), //9 o2
    BP5S(10),// 10
    Holter(11),
    BleSig_Glucose(12),
    VV330_2(13),
    ChoiceMMed_C208S(14), //14 o2
    BleSig_BP(15), // 15
    AOJ_TEMP(16), // 16
    AOJ_O2(17), // 17
    AOJ_BP(18), // 18
    SpiroLink(19),// 19
    MightySat(20), // 20
    HS2S(21);
    /**
     * Codes run from 0 to 21 in declaration order with no repeats, so valueOf(int) finds at most
     * one match.
     */
    public int value;

    DeviceModel(int value) {
        this.value = value;
    }

    /**
     * Linear scan of the constants; 13 gives VV330_2, and an unused code such as 99 gives Unknown.
     */
    public static DeviceModel valueOf(int value) {
        for (DeviceModel model : values()) {
            if (model.value == value) {
                return model;
            }
        }
        return Unknown;
    }

    public static boolean isECGDevice(DeviceModel model) {
        if (model == VV330
                || model == VV340
                || model == VVBP
                || model == VVABPM
                || model == VV330_1
                || model == VV330_2) {
            return true;
        }
        return false;
    }

    public static boolean isHealthDevice(DeviceModel model) {
        if (model == VV310
                || model == VV310_1) {
            return true;
        }
        return false;
    }

    public static boolean isTemperatureDevice(DeviceModel model) {
        if (model == VV200) {
            return true;
        }
        return false;
    }

    public static boolean isOtherDevice(DeviceModel model) {
        // Everything outside the three groups, such as Checkme_O2, HS2S or Unknown.
        return !isECGDevice(model) && !isTemperatureDevice(model) && !isHealthDevice(model);
    }

    public static boolean isBleSigDevice(DeviceModel model) {
        // Relies on the constant's name, so only BleSig_Glucose and BleSig_BP qualify, and
        // renaming a constant changes the result.
        return model.name().startsWith("BleSig_");
    }
}
