/*
 * A Runnable that asks the owning ScanManager to restart scanning by sending its scanHandler a
 * message with arg1 set to 1. It does nothing if the handler is unset or BleManager2 reports
 * Bluetooth as disabled.
 */
package app.ble.core;

import android.os.Message;

import app.ble.base.BluetoothLogger;
import app.ble.manager.BleManager2;

class ScanRestartTask implements Runnable {
    final ScanManager owner;

    ScanRestartTask(ScanManager manager) {
        this.owner=manager;
    }

    @Override
    public void run() {
        if (owner.scanHandler == null) {
            return;
        }
        BleManager2 bleManager=BleManager2.getInstance();
        if (!bleManager.isEnabled()) {
            return;
        }
        // The pause time is divided by 1000 so the log shows whole seconds, e.g. 7500 becomes 7.
        String info="restart scan,pauses time:"+owner.getPauseTime()/1000L+" s; scanMode="+String.valueOf(owner.scanMode);
        BluetoothLogger.log(this,info,2);
        //request restart scan
        Message msg = owner.scanHandler.obtainMessage();
        msg.arg1 =  1;
        owner.scanHandler.sendMessage(msg);
    }
}
