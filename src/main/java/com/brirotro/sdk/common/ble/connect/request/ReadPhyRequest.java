/*
 * Reads the link's transmitter and receiver PHY. process calls readPhy, and onPhyRead finishes the
 * request and passes both PHYs to the listener. A failed status or a null gatt reports 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;

/**
 * Reads the transmitter and receiver PHY of the link.
 */
public class ReadPhyRequest extends BaseIORequest {

    public ReadPhyRequest(String mac, IORequestOptions requestOptions, PhyListener callback) {
        super(mac, callback, requestOptions);
    }

    @Override
    protected String getRequestName() {
        return "ReadPhyRequest";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        // readPhy returns nothing and needs API 26, so a read that fails to start shows only as
        // onPhyRead never arriving.
        gatt.readPhy();
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof PhyListener) {
                ((PhyListener) cb).onComplete(txPhy, rxPhy, status);
            }
        } else {
            this.onError(3200, "on phy read exception, status = " + status);
        }
    }

    public interface PhyListener extends RequestCallback {
        void onComplete(int txPhy, int rxPhy, int status);
    }
}
