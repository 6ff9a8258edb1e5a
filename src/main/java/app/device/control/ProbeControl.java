/*
 * Wraps a ProbeSession for one MAC. connect starts its session, disconnect closes the Connection,
 * and a ControlHandle exposes start, isReady and setState on the session. Only isReady and the two
 * Control methods check the session for null; the handle's start and setState call it directly.
 * The constructor registers an ActionWaiter under the MAC with a null third argument.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.ProbeSession;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class ProbeControl implements Control {

    private Connection connection;
    private ProbeSession controller;
    private String mac;
    private final String model;
    private Context context;
    private ActionWaiter waiter;
    private ActionSink listener;

    /**
     * The handle is created at field initialization but reads controller only at call time, after
     * the constructor has assigned it.
     */
    private ControlHandle handle = new ControlHandle() {
        @Override
        public void start() {
            controller.start();
        }

        @Override
        public boolean isReady() {
            return controller != null && controller.isReady(mac);
        }

        @Override
        public void setState(boolean measuring) {
            controller.setState(mac, measuring);
        }
    };

    /**
     * The DeviceCallback goes only to ProbeSession; the ActionSink is also kept in listener.
     */
    public ProbeControl(Context context, Connection connection, String address, String mac, String model, ActionSink actionSink, DeviceCallback callback) {
        this.model = model;
        this.context = context;
        this.connection = connection;
        this.mac = mac;
        this.listener = actionSink;
        controller = new ProbeSession(address, connection, context, mac, model, callback, actionSink);
        waiter = new ActionWaiter(mac, model, null);
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        if (controller != null) {
            controller.startSession();
        }
    }

    public ControlHandle getHandle() {
        return handle;
    }

    @Override
    public void disconnect() {
        if (controller != null) {
            connection.disconnect(mac);
        }
    }
}
