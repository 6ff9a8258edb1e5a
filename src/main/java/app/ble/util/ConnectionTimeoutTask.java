/*
 * Keeps a device address and its gatt so that, once the connect delay posted by
 * addConnectionTimeout expires, onConnectionTimeout receives them on the worker thread.
 */
package app.ble.util;

import android.bluetooth.BluetoothGatt;

class ConnectionTimeoutTask implements Runnable {

    final BluetoothConnectManager manager;

    final BluetoothGatt gatt;

    final String deviceAddress;

    ConnectionTimeoutTask(BluetoothConnectManager manager,
                          String deviceAddress, BluetoothGatt gatt) {
        this.manager = manager;
        this.deviceAddress = deviceAddress;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        manager.onConnectionTimeout(this.deviceAddress, this.gatt);
    }
}
