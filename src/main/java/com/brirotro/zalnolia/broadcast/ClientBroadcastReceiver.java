/*
 * Responds to any broadcast without reading the intent: when BLE can't be used it disconnects the
 * shared DeviceManager, otherwise it reconnects to the last device.
 */
package com.brirotro.zalnolia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble2.BleDeviceManager2;
import app.device3.DeviceManager;

public class ClientBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = BleDeviceManager2.canUseBle(context);

        DeviceManager deviceManager = DeviceManager.getInstance(context);
        if (!available) {
            deviceManager.disconnect();
        } else {
            deviceManager.connectLastDevice();
        }
    }
}
