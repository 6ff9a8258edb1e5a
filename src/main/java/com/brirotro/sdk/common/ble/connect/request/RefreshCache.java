/*
 * Clears the stack's cached GATT services for a device through BluetoothUtils.refreshGattCache.
 * The outcome is reported synchronously from process, with no GATT callback involved. Success
 * finishes the request and calls the listener's onComplete, while a missing gatt or a failed
 * refresh reports error 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;

import java.util.Locale;

public class RefreshCache extends BaseIORequest {

    public RefreshCache(String mac, IORequestOptions requestOptions, RefreshCacheListener callback) {
        super(mac, callback, requestOptions);
    }

    public RefreshCache(String mac, RefreshCacheListener callback) {
        this(mac, null, callback);
    }

    @Override
    protected String getRequestName() {
        return "RefreshCache";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        // requestOptions is null-checked on every use here, which the two-argument constructor
        // needs because it passes null options.
        if (requestOptions != null && requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "refreshDeviceCache for %s", mac));
        }
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions != null && requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            this.onError(3200, "ble gatt null");
            return;
        }
        boolean success = BluetoothUtils.refreshGattCache(gatt);
        if (!success) {
            if (requestOptions != null && requestOptions.isLoggable()) {
                BluetoothLog.e(String.format("refreshDeviceCache failed"));
            }
            this.onError(3200, "refreshDeviceCache failed");
        } else {
            // The refresh result is known as soon as the call returns, so the request is finished
            // and the listener notified inside process itself. The timer is stopped only after the
            // listener has returned.
            finishRequest();
            if(callback != null && callback instanceof RefreshCacheListener){
                ((RefreshCacheListener) callback).onComplete();
            }
            this.stopRequestTiming();
        }
    }


    public static interface RefreshCacheListener extends RequestCallback {

        void onComplete();

    }
}
