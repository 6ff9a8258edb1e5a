/*
 * Stops the BLE scan when run; sendConnectRequest posts it to the manager's worker thread before
 * each connect.
 */
package app.ble.util;

import ble.BleManager2;

class ConnectDelayTask implements Runnable {
    final BluetoothConnectManager manager;

    ConnectDelayTask(BluetoothConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        //关闭蓝牙扫描
        BleManager2.getInstance().stopScan();
    }
}
