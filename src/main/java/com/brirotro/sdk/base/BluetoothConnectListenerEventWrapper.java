/*
 * Decorates a connect listener so that connecting, connected, device ready, disconnected and error
 * steps are also posted as ConnectEvents on the SDK's event bus. Each override posts first and
 * then calls super, so bus subscribers get the event before the wrapped listener does. Callbacks
 * not overridden here are handled by the parent wrapper alone.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.base.eventbus.ConnectEvent;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.model.Device;

/**
 * A connect listener wrapper that also posts each connection step as a ConnectEvent.
 */
public class BluetoothConnectListenerEventWrapper extends BluetoothConnectListenerWrapper {

    public BluetoothConnectListenerEventWrapper(BluetoothConnectListener connectListener) {
        super(connectListener);
    }

    /**
     * The event carries the Bluetooth device looked up by the Device's id and a null third
     * argument; device must be non-null because getId is called on it.
     */
    private void post(String event, Device device) {
        EventBusHelper.getDefault().post(ConnectEvent.of(event, BluetoothUtils.getRemoteDevice(device.getId()), null));
    }

    @Override
    public void onConnecting(Device device) {
        post("ON_CONNECTING", device);
        super.onConnecting(device);
    }

    @Override
    public void onConnected(Device device) {
        post("ON_CONNECTED", device);
        super.onConnected(device);
    }

    @Override
    public void onDeviceReady(Device device) {
        post("ON_DEVICE_READY", device);
        super.onDeviceReady(device);
    }

    @Override
    public void onDisconnected(Device device, boolean isActive) {
        // The isActive flag reaches the wrapped listener but is not put into the posted event.
        post("ON_DISCONNECTED", device);
        super.onDisconnected(device, isActive);
    }

    @Override
    public void onError(Device device, int code, String errorMsg) {
        // Unlike the other steps, the error event is built here so that code and message can be
        // set on it before posting.
        ConnectEvent event = ConnectEvent.of("ON_ERROR", BluetoothUtils.getRemoteDevice(device.getId()), null);
        event.code = code;
        event.message = errorMsg;
        EventBusHelper.getDefault().post(event);
        super.onError(device, code, errorMsg);
    }
}
