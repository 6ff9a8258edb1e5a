/*
 * Writes one descriptor. process looks it up by service, characteristic and descriptor UUID,
 * stores the value on it and starts the GATT write. On success, onDescriptorWrite finishes the
 * request and calls the listener. Every failure, in lookup, start or status, is reported as 3200.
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
 * Writes one descriptor of a characteristic.
 */
public class DescriptorWrite extends BaseIORequest {

    UUID service;
    UUID character;
    UUID descriptor;
    byte[] value;

    public DescriptorWrite(String mac, IORequestOptions requestOptions, DescriptorWriteListener callback,
                           UUID service, UUID character, UUID descriptor, byte[] value) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.descriptor = descriptor;
        // The array is kept by reference, so changes the caller makes before process runs change
        // the bytes written.
        this.value = value;
    }

    @Override
    protected String getRequestName() {
        return "DescriptorWrite";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGattCharacteristic characteristic = getCharacter(service, character);
        BluetoothGattDescriptor gattDescriptor = characteristic == null ? null : characteristic.getDescriptor(descriptor);
        if (gattDescriptor == null) {
            this.onError(3200, "descriptor not exist!");
            return;
        }
        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            this.onError(3200, "ble gatt null");
            return;
        }
        // The value must be set on the descriptor first, since writeDescriptor(descriptor) sends
        // the descriptor's stored value.
        gattDescriptor.setValue(value);
        // A false return means no write started and no onDescriptorWrite will come.
        if (!gatt.writeDescriptor(gattDescriptor)) {
            this.onError(3200, "writeDescriptor failed");
        }
    }

    /**
     * Here descriptor is the parameter, shadowing the UUID field of the same name.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof DescriptorWriteListener) {
                ((DescriptorWriteListener) cb).onComplete(descriptor, status);
            }
        } else {
            this.onError(3200, "on descriptor write exception, status = " + status);
        }
    }

    public interface DescriptorWriteListener extends RequestCallback {
        void onComplete(BluetoothGattDescriptor descriptor, int status);
    }
}
