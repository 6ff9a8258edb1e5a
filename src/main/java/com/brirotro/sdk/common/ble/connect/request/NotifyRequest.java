/*
 * Turns notifications of one characteristic on or off. process sets the local flag with
 * setCharacteristicNotification, then writes the CCCD with getEnableValue or the disable value,
 * and onDescriptorWrite completes on success. complete finishes the request and reports the
 * requested state to the listener. getEnableValue and complete are protected, so a subclass can
 * change the value written on enable and the completion step. Any failure reports 3200.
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
 * Switches notifications of a characteristic on or off: the local flag, then the CCCD.
 */
public class NotifyRequest extends BaseIORequest {

    /** Client Characteristic Configuration descriptor, 0x2902. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    UUID service;
    UUID character;
    boolean enable;

    public NotifyRequest(String mac, IORequestOptions requestOptions, NotifyChangeListener callback,
                         UUID service, UUID character, boolean enable) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.enable = enable;
    }

    @Override
    protected String getRequestName() {
        return "NotifyRequest";
    }

    /**
     * A subclass may return another enable value; disabling always writes
     * DISABLE_NOTIFICATION_VALUE regardless of this hook.
     */
    protected byte[] getEnableValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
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
        // The local flag goes first; when it fails, the CCCD write is skipped.
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            this.onError(3200, "setCharacteristicNotification failed");
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            // Without a CCCD the local flag is all there is to set.
            complete();
            return;
        }
        descriptor.setValue(enable ? getEnableValue() : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // No onDescriptorWrite follows a false return, so the error is raised here.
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

    /**
     * The listener gets the enable field, the state asked for: enabling on a characteristic
     * without a CCCD reports true after only the local flag changed.
     */
    protected void complete() {
        // The callback is captured before finishRequest, so the listener call uses the reference
        // held at completion.
        RequestCallback cb = callback;
        finishRequest();
        if (cb instanceof NotifyChangeListener) {
            ((NotifyChangeListener) cb).onComplete(enable);
        }
    }

    public interface NotifyChangeListener extends RequestCallback {
        void onComplete(boolean enabled);
    }
}
