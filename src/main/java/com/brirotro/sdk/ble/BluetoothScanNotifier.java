/*
 * Static hooks for scan start, stop and errors; every body is empty, so calls have no effect.
 */
package com.brirotro.sdk.ble;

public final class BluetoothScanNotifier {

    public static void notifyScanError(BluetoothScanListener listener, int errorCode, String errorMessage) {

    }

    public static void notifyScanStarted(BluetoothScanListener listener) {

    }

    public static void notifyScanStopped(BluetoothScanListener listener) {

    }

}
