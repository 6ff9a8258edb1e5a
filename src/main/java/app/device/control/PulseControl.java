/*
 * Builds a PulseProtocol for one device and registers an ActionWaiter under its id with
 * "error_hs". connect() starts the protocol, and disconnect() closes the connection.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.PulseProtocol;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class PulseControl implements Control {
    private PulseProtocol controller;
    private Connection connection = null;
    private String deviceId = null;
    private String deviceType = null;
    private ActionSink listener = null;
    private ActionWaiter session = null;

    public PulseControl(String mode, Connection connection, Context context, String deviceId, String deviceType, DeviceCallback DeviceCallback, ActionSink sink) {
        this.connection = connection;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.listener = sink;
        // Receives this.connection and this.listener, which are assigned just above, so these
        // lines must stay in this order.
        this.controller = new PulseProtocol(mode, this.connection, context, deviceId, deviceType, DeviceCallback, this.listener);
        this.session = new ActionWaiter(deviceId, deviceType, "error_hs");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override // app.device.control.Control
    public void connect() {
        this.controller.start();
    }

    @Override // app.device.control.Control
    public void disconnect() {
        // Calls the no-argument disconnect, unlike the other controls, which pass deviceId.
        this.connection.disconnect();
    }
}
