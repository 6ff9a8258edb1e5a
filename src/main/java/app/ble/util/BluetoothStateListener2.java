/*
 * Passes every adapter state change it receives to the connect manager, which acts only on the off
 * state.
 */
package app.ble.util;

import ble.StateChangeListener;

class BluetoothStateListener2 implements StateChangeListener {

    final BluetoothConnectManager manager;

    BluetoothStateListener2(BluetoothConnectManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateChanged(int state) {
        manager.onBluetoothStateChanged(state);
    }
}
