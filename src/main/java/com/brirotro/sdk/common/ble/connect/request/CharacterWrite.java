/*
 * Writes a byte array to a GATT characteristic as a series of 20-byte chunks, with one chunk in
 * flight at a time. process checks that the characteristic exists, that it is writable and that a
 * gatt is available, and then sends the first chunk. Each onCharacteristicWrite checks the status
 * and that the reported value equals the chunk just sent. It then sends the next chunk or, after
 * the last one, finishes the request and hands the full original value to the listener. A failed
 * status, a mismatch or a refused write ends the request through onError.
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
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ByteUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CharacterWrite extends BaseIORequest {

    UUID service;
    UUID character;
    byte[] value;
    /**
     * Index of the chunk in flight. It only grows, in onCharacteristicWrite, and is never reset,
     * so calling process again on the same instance resumes at the current chunk.
     */
    volatile int offset = 0;
    /**
     * With 20-byte chunks, a 45-byte value needs three chunks and therefore three successful write
     * callbacks before onComplete.
     */
    List<byte[]> valueArray;

    public CharacterWrite(String mac, IORequestOptions requestOptions, CharacterWriteListener callback, UUID service, UUID character, byte[] value) {
        super(mac, callback, requestOptions);
        this.service = service;
        this.character = character;
        this.value = value;
        // the value is written in chunks of 20 bytes
        valueArray = ArrayUtils.spliceArrays(value, 20);
    }

    @Override
    protected String getRequestName() {
        return "CharacterWrite";
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this.stopRequestTiming();
        byte[] removeValue = characteristic.getValue();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "onCharacteristicWrite for %s: status = %d, service = 0x%s, character = 0x%s, value = %s",
                    this.getBluetoothDevice().getAddress(),
                    status,
                    UUIDUtils.to32BitsString(characteristic.getService().getUuid()),
                    UUIDUtils.to32BitsString(characteristic.getUuid()),
                    ByteUtils.byteToString(removeValue)));
        }
        // Both a GATT_SUCCESS status and a byte-for-byte match with the chunk at offset are
        // required; failing either one reports 3208 and stops the chain.
        if (status == BluetoothGatt.GATT_SUCCESS && Arrays.equals(valueArray.get(offset), removeValue)) {
            // For three chunks, offsets 0 and 1 send the next chunk and offset 2 completes. The
            // listener gets the whole original value, not the last chunk.
            if (offset == valueArray.size() - 1) {
                finishRequest();
                if (callback != null && callback instanceof CharacterWriteListener) {
                    ((CharacterWriteListener) callback).onComplete(characteristic, status, value);
                }
            } else {
                offset++;
                doWriteValue(gatt, characteristic, valueArray.get(offset));
            }
        } else {
            this.onError(3208, "on characteristic write exception, status = " + status);
        }

    }

    @Override
    public void process() {
        this.startRequestTiming();
        if (requestOptions.isLoggable()) {
            BluetoothLog.v(String.format(Locale.US, "writeCharacteristic for %s: service = 0x%s, character = 0x%s, value = 0x%s",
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

        // Either the with-response or the without-response write property is enough for this
        // request.
        if (!BluetoothUtils.isCharacteristicWritable(characteristic) && !BluetoothUtils.isCharacteristicNoRspWritable(characteristic)) {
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

        // Only the first chunk is sent here, since offset starts at 0; every later chunk is sent
        // from onCharacteristicWrite.
        doWriteValue(gatt, characteristic, valueArray.get(offset));
    }

    private void doWriteValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] argValue) {
        // A null chunk is replaced by an empty array so that setValue always receives an array.
        characteristic.setValue(argValue == null ? ByteUtils.EMPTY_BYTES : argValue);
        boolean success = gatt.writeCharacteristic(characteristic);
        // A false return means the stack did not start the write, so no write callback will arrive
        // and the error must be raised here.
        if (!success) {
            if (requestOptions.isLoggable()) {
                BluetoothLog.e(String.format(Locale.US, "writeCharacteristic failed"));
            }
            this.onError(3200, "writeCharacteristic failed");
        }
    }

    /**
     * Receives the completed write. Setup failures reach the callback with code 3200, and a bad
     * status or mismatched chunk with code 3208.
     */
    public static interface CharacterWriteListener extends RequestCallback {

        void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value);

    }
}
