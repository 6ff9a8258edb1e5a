/*
 * Writes the whole value, unchunked, inside a GATT reliable-write transaction. process sets the
 * value, opens the transaction and issues the write. onCharacteristicWrite checks that the status
 * is success and that the reported value equals the sent one; if so it executes the transaction,
 * otherwise it aborts it and reports 3208. onReliableWriteCompleted stops timing and, on success,
 * finishes the request and passes the listener the characteristic saved by the earlier callback.
 * The listener only gets a non-null characteristic if the two callbacks arrive in that order.
 */
package com.brirotro.sdk.common.ble.connect.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.common.ble.UUIDUtils;
import com.brirotro.sdk.common.ble.connect.base.BaseIORequest;
import com.brirotro.sdk.common.ble.connect.base.IORequestOptions;
import com.brirotro.sdk.common.ble.connect.base.RequestCallback;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import com.brirotro.sdk.common.utils.ByteUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class CharacterWriteReliable extends BaseIORequest {

    UUID service;
    UUID character;
    byte[] value;
    /**
     * Holds the characteristic from the write callback so that onReliableWriteCompleted can pass
     * it to the listener; it is null until that callback runs.
     */
    private BluetoothGattCharacteristic characteristic;

    public CharacterWriteReliable(String mac, IORequestOptions requestOptions, CharacterWriteReliableListener callback, UUID service, UUID character, byte[] value) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.value = value;
    }

    public CharacterWriteReliable(String mac, CharacterWriteReliableListener callback, UUID service, UUID character, byte[] value) {
        this(mac, null, callback, service, character, value);
    }

    /**
     * Returns the same name as CharacterWrite, so both request types appear under "CharacterWrite"
     * wherever the name is used.
     */
    @Override
    protected String getRequestName() {
        return "CharacterWrite";
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Stored before the status check, so it is set even on the abort path.
        this.characteristic = characteristic;
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicWriteReliable for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    this.getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(characteristic.getService().getUuid()),
                    UUIDUtils.to32BitsString(characteristic.getUuid()),
                    ByteUtils.byteToString(characteristic.getValue())));
        }
        // commit the reliable write only if the echoed value matches what was sent
        if (status == BluetoothGatt.GATT_SUCCESS && Arrays.equals(value == null ? ByteUtils.EMPTY_BYTES : value, characteristic.getValue())) {
            // Executing commits the prepared value on the device; the result arrives later in
            // onReliableWriteCompleted, not here.
            gatt.executeReliableWrite();
        } else {
            // Aborting cancels the open transaction so the device drops the prepared value before
            // the error is reported.
            gatt.abortReliableWrite();
            this.onError(3208, "onCharacteristicWriteReliable exception, status = " + status);
        }

    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        // Timing started in process runs through both callbacks and stops only here, so the
        // timeout covers the echo check and the commit together.
        this.stopRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicReliableWriteComplete for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    this.getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    ByteUtils.byteToString(value)));
        }
        // A failed commit uses the same code 3208 as a bad echo, so callers cannot tell the two
        // apart by code.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishRequest();
            if (callback != null && callback instanceof CharacterWriteReliableListener) {
                ((CharacterWriteReliableListener) callback).onComplete(characteristic, status, value);
            }
        } else {
            this.onError(3208, "on characteristic write exception, status = " + status);
        }
    }

    @Override
    public void process() {
        this.startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "writeCharacteristicReliable for %s: service = 0x%s, character = 0x%s, value = 0x%s",
                    this.getBluetoothDevice().getAddress(),
                    UUIDUtils.to32BitsString(service),
                    UUIDUtils.to32BitsString(character),
                    ByteUtils.byteToString(value)));
        }
        BluetoothGattCharacteristic characteristic = getCharacter(service, character);
        if (characteristic == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not exist!"));
            }
            this.onError(3200, "characteristic not exist!");
            return;
        }

        // Only the with-response property is accepted, unlike CharacterWrite, because a reliable
        // write needs the device to return the value for checking.
        if (!BluetoothUtils.isCharacteristicWritable(characteristic)) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "characteristic not writable!"));
            }
            this.onError(3200, "characteristic not writable!");
            return;
        }

        BluetoothGatt gatt = this.getBluetoothGatt();
        if (gatt == null) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "ble gatt null"));
            }
            this.onError(3200, "ble gatt null");
            return;
        }

        byte[] argValue = this.value;
        // A null value is written as an empty array; the echo check in onCharacteristicWrite makes
        // the same substitution, so the two compare equal.
        characteristic.setValue(argValue == null ? ByteUtils.EMPTY_BYTES : argValue);

        // The transaction is opened only after every check has passed, so none of the early-return
        // error paths leaves a transaction open.
        gatt.beginReliableWrite();

        boolean success = gatt.writeCharacteristic(characteristic);
        // If the write cannot be started, the transaction just opened is aborted before the error
        // is reported.
        if (!success) {
            gatt.abortReliableWrite();
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeCharacteristic failed"));
            }
            this.onError(3200, "writeCharacteristic failed");
        }
    }

    public static interface CharacterWriteReliableListener extends RequestCallback {

        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value);
    }
}
