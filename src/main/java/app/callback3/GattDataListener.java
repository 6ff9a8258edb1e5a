/*
 * Callbacks for a finished GATT characteristic read, with its status, and for received raw bytes.
 */
package app.callback3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattDataListener {

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDataReceived(byte[] bytes);
}
