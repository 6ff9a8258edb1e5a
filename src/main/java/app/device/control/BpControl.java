/*
 * Builds a BpProtocol for one device and registers an ActionWaiter for it in DeviceRegistry, keyed
 * by deviceId and typed by productKey. connect() does not touch the protocol, and disconnect()
 * closes the link by device id.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.BpProtocol;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;
import ble.BleDevice;

public class BpControl implements Control {
    private Connection connection;
    private Context context;
    private BpProtocol controller;
    private String deviceId;
    /**
     * The waiter and the connect report use productKey, not this fixed value.
     */
    private final String deviceType = "BPControl";
    private DeviceCallback gateway;
    private ActionSink listener;
    private String productKey;
    private ActionWaiter session;

    public BpControl(Context context, Connection connection, BleDevice bleDevice, String mode, String deviceId, String productKey, ActionSink sink, DeviceCallback DeviceCallback) {
        this.connection = connection;
        this.context = context;
        this.deviceId = deviceId;
        this.productKey = productKey;
        this.gateway = DeviceCallback;
        this.listener = sink;
        this.controller = new BpProtocol(context, connection, bleDevice, mode, deviceId, productKey, sink, DeviceCallback);
        this.session = new ActionWaiter(deviceId, productKey, null);
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override // app.device.control.Control
    public void connect() {
        // Reports a state change straight to the DeviceCallback with state 1, a second value of 0
        // and null for the last argument; no protocol call is made.
        this.gateway.onConnectionStateChange(this.deviceId, this.productKey, 1, 0, null);
    }

    @Override // app.device.control.Control
    public void disconnect() {
        this.connection.disconnect(this.deviceId);
    }
}
