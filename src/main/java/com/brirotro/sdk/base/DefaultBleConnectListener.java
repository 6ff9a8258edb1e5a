/*
 * Adapts the BLE engine's address-keyed connect callbacks to the app's Device-keyed
 * BluetoothConnectListener. The mac argument of every callback is ignored and the Device given at
 * construction is reported instead, so each instance serves exactly one device. With a null
 * listener every event is dropped.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.model.Device;

/**
 * Turns the address-based events of the BLE engine into the app's device-based listener.
 */
public class DefaultBleConnectListener implements BleConnectListener {

    /**
     * Every event is reported for this device, whatever mac the engine passes.
     */
    private final Device device;
    private final BluetoothConnectListener listener;

    public DefaultBleConnectListener(Device device, BluetoothConnectListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onStart(String mac) {
        if (listener != null) listener.onStart(device);
    }

    @Override
    public void onConnecting(String mac) {
        if (listener != null) listener.onConnecting(device);
    }

    @Override
    public void onConnected(String mac) {
        if (listener != null) listener.onConnected(device);
    }

    @Override
    public void onServiceReady(String mac) {
        if (listener != null) listener.onServiceReady(device);
    }

    @Override
    public void onDisConnecting(String mac, boolean needRetry) {
        if (listener != null) listener.onDisConnecting(device, needRetry);
    }

    @Override
    public void onDisconnected(String mac, boolean needRetry) {
        if (listener != null) listener.onDisconnected(device, needRetry);
    }

    @Override
    public void onError(String mac, int error, String errMsg) {
        if (listener != null) listener.onError(device, error, errMsg);
    }

    @Override
    public void onRetryConnect(String mac, int maxNum, int currentCount, long nextTime) {
        // The counts are passed in swapped order: the engine gives maxNum then currentCount, and
        // the listener receives currentCount then maxNum, so onRetryConnect(mac, 5, 2, t) becomes
        // onRetryConnect(device, 2, 5, t).
        if (listener != null) listener.onRetryConnect(device, currentCount, maxNum, nextTime);
    }

    @Override
    public void onTryReconnect(String mac) {
        if (listener != null) listener.onTryReconnect(device);
    }

    @Override
    public void onTryScanning(String mac) {
        // A scanning attempt from the engine is reported to the listener as onTryRescanning.
        if (listener != null) listener.onTryRescanning(device);
    }
}
