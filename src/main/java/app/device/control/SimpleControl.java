/*
 * Drives one device through an Hs2sInstrumentSet and registers an ActionWaiter under its id with a
 * null third argument. A ControlHandle field exposes start, readiness and connection state.
 * connect() asks the instrument set to connect, and disconnect() closes the link for this id; both
 * do nothing when their target is null.
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.Hs2sInstrumentSet;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class SimpleControl implements Control {
    private Context context;
    private Hs2sInstrumentSet controller;
    private final String deviceType;
    private Connection connection = null;
    private String deviceId = null;
    private ActionSink listener = null;
    private ActionWaiter session = null;

    public SimpleControl(Context context, Connection connection, String pech, String deviceId, String deviceType, ActionSink listener, DeviceCallback DeviceCallback) {
        this.deviceType = deviceType;
        this.context = context;
        this.deviceId = deviceId;
        this.connection = connection;
        this.listener = listener;
        this.controller = new Hs2sInstrumentSet(pech, connection, context, deviceId, deviceType, DeviceCallback, listener);
        this.session = new ActionWaiter(deviceId, deviceType, null);
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    /**
     * Declared after the constructor, but still initialised before the constructor body runs. It
     * reads controller only when one of its methods is called, so it sees the assigned value.
     */
    private ControlHandle proxy = new ControlHandle() {
        @Override // app.device.control.ControlHandle
        public void start() {
            // No null check: start and setState throw if controller is null, while isReady returns
            // false.
            SimpleControl.this.controller.start();
        }

        @Override // app.device.control.ControlHandle
        public boolean isReady() {
            return SimpleControl.this.controller != null && SimpleControl.this.controller.isReady(SimpleControl.this.deviceId);
        }

        @Override // app.device.control.ControlHandle
        public void setState(boolean connectState) {
            SimpleControl.this.controller.setState(SimpleControl.this.deviceId, connectState);
        }
    };

    @Override // app.device.control.Control
    public void connect() {
        Hs2sInstrumentSet hs2sInstrumentSet = this.controller;
        if (hs2sInstrumentSet != null) {
            hs2sInstrumentSet.connect();
        }
    }

    @Override // app.device.control.Control
    public void disconnect() {
        Connection connection = this.connection;
        if (connection != null) {
            connection.disconnect(this.deviceId);
        }
    }
}
