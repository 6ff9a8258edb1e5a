/*
 * Negotiates the ATT MTU. process calls requestMtu with the wanted size, and onMtuChanged finishes
 * the request and passes the resulting MTU to the listener. A failed status or a failure to start
 * reports 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;

/**
 * Asks for a larger ATT MTU; the listener gets the MTU the link settled on.
 */
public class MtuRequest extends BaseIORequest {

    int mtu;

    public MtuRequest(String mac, IORequestOptions requestOptions, MtuListener callback, int mtu) {
        super(mac, callback, requestOptions);
        this.mtu = mtu;
    }

    @Override
    protected String getRequestName() {
        return "MtuRequest";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        // After a false return no onMtuChanged follows, so the error is raised here.
        if (!gatt.requestMtu(mtu)) {
            this.onError(3200, "requestMtu failed");
        }
    }

    /**
     * The mtu parameter shadows the field and is the value the link settled on: asking for 247 may
     * give 185, and then the listener receives 185.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof MtuListener) {
                ((MtuListener) cb).onComplete(mtu, status);
            }
        } else {
            this.onError(3200, "on mtu changed exception, status = " + status);
        }
    }

    public interface MtuListener extends RequestCallback {
        void onComplete(int mtu, int status);
    }
}
