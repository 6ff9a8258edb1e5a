package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import app.ble2.BleDeviceManager2;
import app.event.LocationChangedEvent;

/**
 * Registered by BleDeviceManager2 for PROVIDERS_CHANGED: tells the screens whether location is on,
 * which BLE scanning needs before Android 12.
 */
public class LocationProviderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new LocationChangedEvent(BleDeviceManager2.isLocationEnabled(context)));
    }
}
