package com.brirotro.sdk.common.ble.connect.base;

import com.brirotro.sdk.common.ble.utils.BluetoothLog;

/**
 * Logs the start of a request made while a connection is set up.
 */
public class DiscoverServiceHelper {

    public static void start(RequestCallback listener) {
        BluetoothLog.v("discover service start: " + listener.getClass().getName());
    }

    public static void onStart(RequestCallback listener) {
        BluetoothLog.v("request start: " + listener.getClass().getName());
    }
}
