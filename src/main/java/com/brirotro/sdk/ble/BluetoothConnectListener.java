package com.brirotro.sdk.ble;

import com.brirotro.sdk.model.Device;

/**
 * Connection progress of a device as the app sees it. Every callback has an empty default, so a
 * listener overrides only what it needs.
 */
public interface BluetoothConnectListener {

    default void onStart(Device device) {
    }

    default void onStartScan(Device device) {
    }

    default void onStopScan(Device device) {
    }

    default void onConnecting(Device device) {
    }

    default void onConnected(Device device) {
    }

    default void onServiceReady(Device device) {
    }

    default void onEnableNotify(Device device) {
    }

    default void onDeviceReady(Device device) {
    }

    default void onDisConnecting(Device device, boolean isActive) {
    }

    default void onDisconnected(Device device, boolean isActive) {
    }

    default void onError(Device device, int code, String errorMsg) {
    }

    /**
     * Called before an automatic reconnect; returning true skips it.
     */
    default boolean onResume(Device device) {
        return false;
    }

    default void onRetryConnect(Device device, int count, int maxRetry, long reConnectionGap) {
    }

    default void onTryReconnect(Device device) {
    }

    default void onTryRescanning(Device device) {
    }
}
