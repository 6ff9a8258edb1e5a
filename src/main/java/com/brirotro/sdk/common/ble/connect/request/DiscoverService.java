/*
 * Runs service discovery on the connected device. process starts discoverServices, and
 * onServicesDiscovered either finishes the request and calls the listener on success or reports
 * 3107 on a failed status; a failure to start reports 3200. setOptions can replace the request
 * timeout with the connect options' discovery timeout.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;

/**
 * Discovers the services of the connected device.
 */
public class DiscoverService extends BaseIORequest {

    private BleConnectOptions options;

    public DiscoverService(String mac, IORequestOptions requestOptions, DiscoverServiceListener callback) {
        super(mac, callback, requestOptions);
    }

    /**
     * The connect options bound the discovery by their service discover timeout.
     */
    public void setOptions(BleConnectOptions options) {
        this.options = options;
        // Only a positive timeout replaces requestTimeout: with 8000 it becomes 8000, while null
        // options or a value of 0 leave the inherited timeout.
        if (options != null && options.getServiceDiscoverTimeout() > 0) {
            this.requestTimeout = options.getServiceDiscoverTimeout();
        }
    }

    @Override
    protected String getRequestName() {
        return "DiscoverService";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        if (!gatt.discoverServices()) {
            this.onError(3200, "discoverServices failed");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The callback is taken before finishRequest, so the listener call keeps the reference
            // held at completion.
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof DiscoverServiceListener) {
                ((DiscoverServiceListener) cb).onComplete();
            }
        } else {
            this.onError(3107, "service discover failed, status = " + status);
        }
    }

    public interface DiscoverServiceListener extends RequestCallback {
        void onComplete();
    }
}
