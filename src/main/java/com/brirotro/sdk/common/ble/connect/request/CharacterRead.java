/*
 * Reads one characteristic in two steps. process finds it by service and characteristic UUID and
 * starts the GATT read. onCharacteristicRead takes the result: on success it finishes the request
 * and passes a copy of the value to the listener, and on a failed status it reports 3207. Any
 * failure to start the read reports 3200.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads one characteristic and hands its value to the listener.
 */
public class CharacterRead extends BaseIORequest {

    UUID service;
    UUID character;

    public CharacterRead(String mac, IORequestOptions requestOptions, CharacterReadListener callback, UUID service, UUID character) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
    }

    @Override
    protected String getRequestName() {
        return "CharacterRead";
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
        // A false return means the read never started, so no onCharacteristicRead will follow and
        // the error has to be reported here.
        if (!gatt.readCharacteristic(characteristic)) {
            this.onError(3200, "readCharacteristic failed");
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicRead for %s: status = %d, character = 0x%s",
                    mac, status, UUIDUtils.to32BitsString(characteristic.getUuid())));
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            // The copy keeps the listener's bytes fixed if a later read or notification overwrites
            // the characteristic's value; a null value becomes a zero-length array.
            byte[] data = value == null ? new byte[0] : Arrays.copyOf(value, value.length);
            // The callback is taken before finishRequest, so the listener call below uses the
            // reference held at completion.
            RequestCallback cb = callback;
            finishRequest();
            if (cb instanceof CharacterReadListener) {
                ((CharacterReadListener) cb).onComplete(characteristic, status, data);
            }
        } else {
            this.onError(3207, "on characteristic read exception, status = " + status);
        }
    }

    public interface CharacterReadListener extends RequestCallback {
        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] data);
    }
}
