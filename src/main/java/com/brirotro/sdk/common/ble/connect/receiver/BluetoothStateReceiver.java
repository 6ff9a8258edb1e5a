/*
 * Receives Bluetooth adapter state-change broadcasts, logs the four known states, and posts a
 * BluetoothStateEvent with the raw state on the event bus. It then forwards the same context and
 * intent to a single optional delegate receiver. register fills that one delegate slot, so a
 * second register replaces the first, and unregister clears it.
 */
package com.brirotro.sdk.common.ble.connect.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.EventBusHelper;

public class BluetoothStateReceiver extends BroadcastReceiver {

    public static final String TAG = "BluetoothStateReceiver";

    public BroadcastReceiver delegate;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;

        if (!intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) return;

        // A missing extra yields 0, which matches none of the four adapter states below, so the
        // event is still posted but nothing is logged.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_TURNING_ON:
                BluetoothLog.i(TAG + " status change: STATE_TURNING_ON");
                break;
            case BluetoothAdapter.STATE_ON:
                BluetoothLog.i(TAG + " status change: STATE_ON");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                BluetoothLog.i(TAG + " status change: STATE_TURNING_OFF");
                break;
            case BluetoothAdapter.STATE_OFF:
                BluetoothLog.i(TAG + " status change: STATE_OFF");
                break;
        }

        EventBusHelper.getDefault().post(new BluetoothStateEvent(bluetoothState));

        // forward the broadcast to the registered receiver, if any
        BroadcastReceiver delegate = this.delegate;
        if (delegate != null) {
            delegate.onReceive(context, intent);
        }
    }

    public void register(BroadcastReceiver receiver) {
        this.delegate = receiver;
    }

    public void unregister() {
        this.delegate = null;
    }
}
