package com.brirotro.sdk.ble;

import com.brirotro.sdk.model.Device;

/**
 * Scan progress as the app sees it: each supported device once, then the stop.
 */
public interface BluetoothScanListener {

    void onDeviceFound(Device device);

    default void onStart() {
    }

    default void onStop() {
    }

    default void onError(int code, String msg) {
    }
}
