package com.brirotro.sdk.core;

import com.brirotro.sdk.model.BatteryInfo;

/**
 * The native helpers of the SDK library: battery percentage, AFib and pause detection on RR
 * intervals, and the AES decryption of encrypted patch frames.
 */
public class BrirotroLibrary {

    static {
        Library.loadLibrary();
    }

    public static int calculatePercentage(int voltage, BatteryInfo.ChargeStatus status) {
        return calculatePercentage(voltage, status, 0);
    }

    /** Charge (%) at a cell voltage (mV) in a charge state, for a product type. */
    public static int calculatePercentage(int voltage, BatteryInfo.ChargeStatus status, int productType) {
        BatteryInfo.ChargeStatus s = status == null ? BatteryInfo.ChargeStatus.UNKNOWN : status;
        return calculate_percentage(voltage, s.ordinal(), productType);
    }

    private static native int calculate_percentage(int voltage, int chargeStatus, int productType);

    /** Loads the AFib model parameters from the given files. */
    public static native void afib_init(String modelPath, String dataPath);

    /** Loads the pause model parameters from the given files. */
    public static native void pause_init(String modelPath, String dataPath);

    /** 1 for AFib in the window of RR intervals (ms), 0 for none, negative on error. */
    public static native int afib_predict(double[] rris);

    /** One flag per interval: 1 where the window ending there is irregular. */
    public static native int[] detectAfib(double[] rris);

    /** 1 when the window holds a pause, 0 when not, negative on error. */
    public static native int pause_predict(double[] rris);

    /** Sets the frame key from the serial number and hardware version. */
    public static native void aes128_init(String sn, String hwVersion);

    /** Decrypts the whole 16-byte blocks of a frame with the key set by aes128_init. */
    public static native byte[] aes128_Decrypt(byte[] data);
}
