package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.utils.BluetoothLog;

/**
 * Default handling of a connection-parameter update for requests that do not wait for one.
 */
public class ConnectionUpdateDispatch {

    public static void onConnectionUpdated(ConnectionUpdateCallback request, BluetoothGatt gatt,
                                           int interval, int latency, int timeout, int status) {
        BluetoothLog.v(String.format("%s onConnectionUpdated: interval = %d, latency = %d, timeout = %d, status = %d",
                request.getClass().getSimpleName(), interval, latency, timeout, status));
    }
}
