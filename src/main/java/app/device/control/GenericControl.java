/*
 * Builds a ScaleInsSet for one device and registers an ActionWaiter under its id with "error_hs"
 * as the third argument. connect() only reports state 1 to the DeviceCallback, and disconnect()
 * closes the link for this id.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.ScaleInsSet;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import ble.BleDevice;

public class GenericControl implements Control {
    private Connection connection;
    private Context context;
    private ScaleInsSet controller;
    private String deviceId;
    private String deviceType;
    private ActionSink listener;
    private DeviceCallback gateway = null;
    private ActionWaiter session = null;
    /**
     * getClass() gives the runtime class name, so a subclass gets its own tag.
     */
    private final String tag = getClass().getName();

    public GenericControl(Context context, Connection connection, BleDevice bleDevice, String mode, String deviceId, String deviceType, ActionSink listener, DeviceCallback DeviceCallback) {
        this.connection = connection;
        this.context = context;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.listener = listener;
        this.gateway = DeviceCallback;
        this.controller = new ScaleInsSet(context, connection, bleDevice, mode, deviceId, deviceType, listener, DeviceCallback);
        this.session = new ActionWaiter(deviceId, deviceType, "error_hs");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override // app.device.control.Control
    public void connect() {
        // No call reaches the ScaleInsSet here; the callback receives deviceType, state 1, 0 and
        // null.
        this.gateway.onConnectionStateChange(this.deviceId, this.deviceType, 1, 0, null);
    }

    @Override // app.device.control.Control
    public void disconnect() {
        this.connection.disconnect(this.deviceId);
    }
}
