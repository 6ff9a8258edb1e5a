/*
 * Holds one connection step in public fields. The factories fill event, device and options only,
 * so code stays 0 and message stays null unless the poster sets them.
 */
package com.brirotro.sdk.base.eventbus;

import android.bluetooth.BluetoothDevice;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

/**
 * Posted on the event bus at each step of a connection, e.g. "ON_CONNECTED" or "ON_RESUME".
 */
public class ConnectEvent {
    public String event;
    public BluetoothDevice device;
    public BleConnectOptions options;
    /**
     * Left at 0 by of; callers that report a failure must set it themselves.
     */
    public int code;
    public String message;

    /**
     * device and options may be null; they are stored as given.
     */
    public static ConnectEvent of(String event, BluetoothDevice device, BleConnectOptions options) {
        ConnectEvent e = new ConnectEvent();
        e.event = event;
        e.device = device;
        e.options = options;
        return e;
    }

    public static ConnectEvent onStartScan(BluetoothDevice device, BleConnectOptions options) {
        return of("ON_START_SCAN", device, options);
    }

    public static ConnectEvent onStopScan(BluetoothDevice device, BleConnectOptions options) {
        return of("ON_STOP_SCAN", device, options);
    }

    public static ConnectEvent onResume(BluetoothDevice device, BleConnectOptions options) {
        return of("ON_RESUME", device, options);
    }
}
