/*
 * Reads one descriptor located by service, characteristic and descriptor UUID. process starts the
 * GATT read, and on success onDescriptorRead finishes the request and calls the listener with the
 * descriptor's value. Every failure, whether in starting the read or a non-success status, reports
 * 3200.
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
 * Reads one descriptor of a characteristic.
 */
public class DescriptorRead extends BaseIORequest {

    UUID service;
    UUID character;
    UUID descriptor;

    public DescriptorRead(String mac, IORequestOptions requestOptions, DescriptorReadListener callback,
                          UUID service, UUID character, UUID descriptor) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.descriptor = descriptor;
    }

    @Override
    protected String getRequestName() {
        return "DescriptorRead";
    }

    @Override
    public void process() {
        this.startRequestTiming();
        BluetoothGattCharacteristic characteristic = getCharacter(service, character);
        // A missing characteristic turns into a null descriptor, so both cases report the same
        // descriptor error.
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
        if (!gatt.readDescriptor(gattDescriptor)) {
            this.onError(3200, "readDescriptor failed");
        }
    }

    /**
     * Inside this callback, descriptor is the BluetoothGattDescriptor parameter, which shadows the
     * UUID field of the same name.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.stopRequestTiming();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The callback is taken before finishRequest, so the listener call uses the reference
            // held at completion.
            RequestCallback cb = callback;
            finishRequest();
            // The listener gets the array from descriptor.getValue() without the copy that
            // CharacterRead makes.
            if (cb instanceof DescriptorReadListener) {
                ((DescriptorReadListener) cb).onComplete(descriptor, status, descriptor.getValue());
            }
        } else {
            this.onError(3200, "on descriptor read exception, status = " + status);
        }
    }

    public interface DescriptorReadListener extends RequestCallback {
        void onComplete(BluetoothGattDescriptor descriptor, int status, byte[] value);
    }
}
