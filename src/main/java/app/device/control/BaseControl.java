/*
 * Keeps the connection details for one device and builds a ProtocolDevice from them in the
 * constructor; start() only delegates to that object. The constructor must finish before start()
 * is called, because controller is assigned there.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.ProtocolDevice;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class BaseControl {
    private Connection connection;
    private String deviceId;
    private String deviceType;
    private DeviceCallback gateway;
    private ActionSink listener;
    /**
     * Protected so subclasses can reach the protocol object; it is null only until the constructor
     * assigns it.
     */
    protected ProtocolDevice controller = null;

    public BaseControl(Context context, Connection connection, String deviceId, String deviceType, DeviceCallback deviceCallback, ActionSink listener) {
        this.connection = connection;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.gateway = deviceCallback;
        this.listener = listener;
        this.controller = new ProtocolDevice(context, deviceId, deviceType, connection, deviceCallback, listener);
    }

    public void start() {
        this.controller.start();
    }
}
