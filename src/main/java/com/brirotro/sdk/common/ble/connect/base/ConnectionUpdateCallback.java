package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothGatt;

/**
 * The hidden BluetoothGattCallback#onConnectionUpdated (API 26+), which the requests override.
 */
public interface ConnectionUpdateCallback {
    void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status);
}
