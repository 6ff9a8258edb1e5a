/*
 * Turns bond-state and pairing-request broadcasts into event-bus events. A bond change becomes a
 * BondEvent carrying the whole intent under the key "intent", and a pairing request becomes a
 * PairRequestEvent with no data attached. Any other action is dropped.
 */
package com.brirotro.sdk.common.ble.connect.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brirotro.sdk.common.ble.connect.event.BondEvent;
import com.brirotro.sdk.common.ble.connect.event.PairRequestEvent;
import com.brirotro.sdk.common.ble.connect.event.base.Event;
import com.brirotro.sdk.common.utils.EventBusHelper;

public class BondStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;

        // This filter ignores case, but the branch below compares exactly, so an action that
        // differs only in case passes here and is then dropped by the final else.
        if (!(intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED) || intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST))) {
            return;
        }

        Event event;
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            event = new BondEvent();
            event.addData("intent", intent);
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            event = new PairRequestEvent();
        } else {
            return;
        }

        EventBusHelper.getDefault().post(event);
    }
}
