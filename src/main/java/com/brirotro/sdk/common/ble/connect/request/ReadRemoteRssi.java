/*
 * Reads the signal strength of the connected link in two steps. process starts the request timer
 * and asks the gatt for a read. The stack answers through onReadRemoteRssi, which stops the timer.
 * It then either finishes the request and hands the value to a ReadRssiListener, or reports an
 * error. Every failure path reports code 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;

/**
 * Reads the signal strength of the connected device.
 */
public class ReadRemoteRssi extends BaseIORequest {

    public ReadRemoteRssi(String mac, IORequestOptions requestOptions, ReadRssiListener callback) {
        super(mac, callback, requestOptions);
    }

    @Override
    protected String getRequestName() {
        return "ReadRemoteRssi";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        // A false return means the read was not started and no answer will come, so the error is
        // raised here.
        if (!gatt.readRemoteRssi()) {
            this.onError(3200, "readRemoteRssi failed");
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The listener is kept in a local first, so it is told only after finishRequest has
            // run.
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof ReadRssiListener) {
                ((ReadRssiListener) cb).onComplete(rssi, status);
            }
        } else {
            this.onError(3200, "on read rssi exception, status = " + status);
        }
    }

    public interface ReadRssiListener extends RequestCallback {
        void onComplete(int rssi, int status);
    }
}
