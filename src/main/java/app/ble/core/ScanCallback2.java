/*
 * Passes scan events to the owning ScanManager's scanHandler as messages, tagged by arg1: 4 for a
 * stop request, 3 for a received result carried in obj. Either call does nothing if the handler is
 * not set, and a null result is dropped.
 */
package app.ble.core;

import android.os.Message;

import app.ble.BleScanResult;
import app.ble.manager.ScanCallback;

class ScanCallback2 extends ScanCallback {
    final ScanManager owner;

    ScanCallback2(ScanManager scanManager) {
        super();
        this.owner = scanManager;
    }

    @Override
    public void sendStopMessage() {
        if (owner.scanHandler == null) {
            return;
        }
        Message msg = owner.scanHandler.obtainMessage();
        msg.arg1 = 4;
        owner.scanHandler.sendMessage(msg);
    }

    @Override
    public void onResultReceived(BleScanResult res) {
        if (res == null || owner.scanHandler == null) {
            return;
        }
        Message msg = owner.scanHandler.obtainMessage();
        msg.arg1 = 3;
        msg.obj = res;
        owner.scanHandler.sendMessage(msg);
    }
}
