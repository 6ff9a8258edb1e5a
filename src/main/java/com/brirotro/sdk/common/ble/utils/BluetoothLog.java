package com.brirotro.sdk.common.ble.utils;

import com.brirotro.sdk.common.utils.log.LogUtils;

/**
 * Log helper of the BLE engine, all under one tag.
 */
public class BluetoothLog {

    private static final String TAG = "BluetoothLog";

    public static void v(String msg) {
        LogUtils.v(TAG, msg);
    }

    public static void d(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void i(String msg) {
        LogUtils.i(TAG, msg);
    }

    public static void w(String msg) {
        LogUtils.w(TAG, msg);
    }

    public static void e(String msg) {
        LogUtils.e(TAG, msg);
    }

    public static void e(Throwable t) {
        LogUtils.e(t);
    }
}
