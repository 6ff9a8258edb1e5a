/*
 * Contract for connecting and disconnecting one device, with or without a listener, plus queries
 * of whether it is connecting, disconnecting or connected.
 */
package com.brirotro.sdk.common.ble.connect.base;

import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

/**
 * Connect and disconnect of one device.
 */
public interface IConnectOperation {

    void connect(BleConnectOptions options, BleConnectListener listener);

    void disconnect(BleConnectListener listener);

    void disconnect();

    void disconnectQuietly();

    boolean isConnecting();

    boolean isDisconnecting();

    boolean isConnected();
}
