/*
 * Static notification points for a Bluetooth connection's life cycle: connecting, connected,
 * bonding, service discovery, readiness, progress, retries, timeouts, errors and disconnection.
 * Each method takes the listener and the Device the event concerns. Every method body here is
 * empty, so a call changes no state and ignores its arguments, null ones included. The class is
 * final and keeps no fields, so nothing is shared between calls.
 */
package com.brirotro.sdk.ble;

import com.brirotro.sdk.model.Device;

public final class BluetoothConnectNotifier {

    public static void notifyConnecting(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyConnected(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyDisconnected(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyBondingChanged(BluetoothConnectListener listener, Device device, boolean bonding) {

    }

    public static void notifyServicesDiscovered(BluetoothConnectListener listener, Device device, boolean optionalServicesFound) {

    }

    public static void notifyConnectFailed(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyError(BluetoothConnectListener listener, Device device, int errorCode, String errorMessage) {

    }

    /**
     * Reports false for any listener and device, so a caller testing it never sees a cancelled
     * connection.
     */
    public static boolean isConnectionCancelled(BluetoothConnectListener listener, Device device) {
        return false;
    }

    public static void notifyProgress(BluetoothConnectListener listener, Device device, int progress, int retry, long nextAttemptMillis) {

    }

    public static void notifyReconnecting(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyTimeout(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyReady(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyDisconnecting(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyBonded(BluetoothConnectListener listener, Device device) {

    }

    public static void notifyBondingFailed(BluetoothConnectListener listener, Device device) {

    }


}
