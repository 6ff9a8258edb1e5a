/*
 * Keeps a device address and its gatt so that, once the delay posted by addServiceDiscoveryTimeout
 * expires, onServiceDiscoveryTimeout receives them on the worker thread.
 */
package app.ble.util;

import android.bluetooth.BluetoothGatt;

class ServiceDiscoveryTimeoutTask implements Runnable {

    final BluetoothConnectManager manager;

    final BluetoothGatt gatt;

    final String deviceAddress;

    ServiceDiscoveryTimeoutTask(BluetoothConnectManager manager,
                                String deviceAddress, BluetoothGatt gatt) {
        this.manager = manager;
        this.deviceAddress = deviceAddress;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        manager.onServiceDiscoveryTimeout(this.deviceAddress, this.gatt);
    }
}
