/*
 * On any broadcast, reconnects the shared DeviceConnector to its last device, but only when BLE is
 * usable; otherwise it returns at once.
 */
package com.brirotro.zalnolia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble2.BleDeviceManager2;

import app.device2.DeviceConnector;

public class ServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BleDeviceManager2.canUseBle(context)) return;

        DeviceConnector connector = DeviceConnector.getInstance(context);
        connector.connectLast();
    }
}
