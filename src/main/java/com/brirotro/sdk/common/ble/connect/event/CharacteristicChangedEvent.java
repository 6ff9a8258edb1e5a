/*
 * Data of one characteristic update: the sending device, the characteristic, and the received
 * bytes held in their own field.
 */
package com.brirotro.sdk.common.ble.connect.event;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/** One notification or indication from a device. */
public class CharacteristicChangedEvent extends Event {
    public BluetoothDevice device;
    public BluetoothGattCharacteristic characteristic;
    public byte[] data;
}
