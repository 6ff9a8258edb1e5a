/*
 * Turns indications of one characteristic on or off. process sets the local flag through
 * setCharacteristicNotification, then writes the CCCD with the indication enable value or the
 * disable value, and onDescriptorWrite completes the request on success. A characteristic without
 * a CCCD completes right after the local flag is set. complete finishes the request before calling
 * the listener, and failures report 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;

import java.util.UUID;

/**
 * Switches indications of a characteristic on or off: the local flag, then the CCCD.
 */
public class IndicateRequest extends BaseIORequest {

    UUID service;
    UUID character;
    boolean enable;

    public IndicateRequest(String mac, IORequestOptions requestOptions, IndicateListener callback,
                           UUID service, UUID character, boolean enable) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.enable = enable;
    }

    @Override
    protected String getRequestName() {
        return "IndicateRequest";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGattCharacteristic characteristic = getCharacter(service, character);
        if (characteristic == null) {
            this.onError(3200, "characteristic not exist!");
            return;
        }
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        // The local flag is set first; if that fails, the CCCD is left unwritten.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            this.onError(3200, "setCharacteristicNotification failed");
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NotifyRequest.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            complete();
            return;
        }
        // DISABLE_NOTIFICATION_VALUE is the CCCD value that turns off notifications and
        // indications alike, so it also serves to disable indications.
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // A false return means no onDescriptorWrite will follow, so the error is reported here.
        if (!gatt.writeDescriptor(descriptor)) {
            this.onError(3200, "writeDescriptor failed");
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            complete();
        } else {
            this.onError(3200, "on descriptor write exception, status = " + status);
        }
    }

    private void complete() {
        // The callback is taken before finishRequest, so the listener is still reached afterwards.
        RequestCallback cb = callback;
        finishRequest();
        if (cb instanceof IndicateListener) {
            ((IndicateListener) cb).onComplete();
        }
    }

    public interface IndicateListener extends RequestCallback {
        void onComplete();
    }
}
