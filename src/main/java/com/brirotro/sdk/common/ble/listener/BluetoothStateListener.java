package com.brirotro.sdk.common.ble.listener;

/** Told when the phone's Bluetooth adapter changes state (BluetoothAdapter.STATE_*). */
public interface BluetoothStateListener {
    void onBluetoothStateChanged(int state);
}
