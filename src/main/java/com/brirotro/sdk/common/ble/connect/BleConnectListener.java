/*
 * Callbacks through which one connection reports its lifecycle, from the start of connecting
 * through service readiness, disconnection, errors and retry or rescan attempts, each with the
 * device address.
 */
package com.brirotro.sdk.common.ble.connect;

/**
 * Connection events of one device, by its address.
 */
public interface BleConnectListener {

    void onStart(String mac);

    void onConnecting(String mac);

    void onConnected(String mac);

    void onServiceReady(String mac);

    void onDisConnecting(String mac, boolean needRetry);

    void onDisconnected(String mac, boolean needRetry);

    void onError(String mac, int error, String errMsg);

    void onRetryConnect(String mac, int maxNum, int currentCount, long nextTime);

    void onTryReconnect(String mac);

    void onTryScanning(String mac);
}
