package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/** Posted when the adapter state changes; state is a BluetoothAdapter.STATE_* value. */
public class BluetoothStateEvent extends Event {

    public int state;

    public BluetoothStateEvent(int state) {
        this.state = state;
    }
}
