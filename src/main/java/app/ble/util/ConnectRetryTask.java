/*
 * Delayed connect posted by sendNextConnect when the interval is non-zero. It reads currentDevice
 * only when it runs, so it connects whichever device is current then, and does nothing if none is.
 */
package app.ble.util;

import logging.LogLevel;

class ConnectRetryTask implements Runnable {

    final BluetoothConnectManager manager;

    ConnectRetryTask(BluetoothConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.currentDevice == null) {
            return;
        }
        manager.logMessage(manager.currentDevice.getAddress(), LogLevel.Operating_Msg,
                "#sendConnectRequest.Delay=" + manager.currentDevice.getAddress()
                        + "; interval=" + manager.getConnectInterval(), 3);
        manager.sendConnectRequest(manager.currentDevice);
    }
}
