/*
 * Wraps a DeviceSession for one device. The ControlHandle from getProxy forwards start and
 * setState to the session; when the session is null, it reports error_hs with error_num 101 to the
 * ActionSink instead. connect() goes straight to DeviceSession.connect. disconnect() deactivates
 * the device in ActiveDevices if it is active there, and otherwise drops the link.
 */
package app.device.control;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.DeviceSession;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.ActiveDevices;
import app.discovery.DeviceRegistry;

public class ProxyControl implements Control {
    private DeviceSession controller;
    private Connection connection;
    private String deviceId;
    private final String deviceType;
    private ActionWaiter session;
    private ActionSink listener = null;
    /**
     * isReady answers false, rather than reporting an error, when the session is null.
     */
    private ControlHandle proxy = new ControlHandle() {
        @Override // app.device.control.ControlHandle
        public void start() {
            if (ProxyControl.this.controller != null) {
                ProxyControl.this.controller.start();
            } else {
                ProxyControl.this.reportInvalidState();
            }
        }

        @Override // app.device.control.ControlHandle
        public boolean isReady() {
            return ProxyControl.this.controller != null && ProxyControl.this.controller.isReady(ProxyControl.this.deviceId);
        }

        @Override // app.device.control.ControlHandle
        public void setState(boolean connectState) {
            if (ProxyControl.this.controller != null) {
                ProxyControl.this.controller.setState(ProxyControl.this.deviceId, connectState);
            } else {
                ProxyControl.this.reportInvalidState();
            }
        }
    };

    public ProxyControl(String mode, Context context, Connection connection, String deviceId, String deviceType, DeviceCallback DeviceCallback, ActionSink listener) {
        this.connection = connection;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.listener = listener;
        this.controller = new DeviceSession(mode, context, this.connection, deviceId, deviceType, DeviceCallback, this.listener);
        this.session = new ActionWaiter(deviceId, deviceType, "error_hs");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    /**
     * If a put fails, the exception is printed and the report is still sent with whatever fields
     * were added.
     */
    private void reportInvalidState() {
        JSONObject result = new JSONObject();
        try {
            result.put("error_num", 101);
            result.put("error_description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listener.report(this.deviceId, this.deviceType, "error_hs", result.toString());
    }

    @Override // app.device.control.Control
    public void connect() {
        // Unlike the handle methods, this has no null check and throws if the session is missing.
        this.controller.connect();
    }

    @Override // app.device.control.Control
    public void disconnect() {
        // An active device is only deactivated; Connection.disconnect runs only for a device that
        // ActiveDevices does not list as active.
        if (ActiveDevices.getInstance().isActive(this.deviceId, this.deviceType)) {
            ActiveDevices.getInstance().deactivate(this.deviceId, this.deviceType);
        } else {
            this.connection.disconnect(this.deviceId);
        }
    }

    public ControlHandle getProxy() {
        return this.proxy;
    }
}
