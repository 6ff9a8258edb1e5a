/*
 * Wraps a Bg1aInsertSetHandler for one MAC. connect starts its session and disconnect closes the
 * Connection for the MAC, each only when the handler field is non-null. The constructor registers
 * an ActionWaiter under the MAC in DeviceRegistry with a null third argument.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.Bg1aInsertSetHandler;
import app.discovery.DeviceRegistry;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class ConnectControl implements Control {

    private final String model;
    private Context context;
    private Connection connection;
    private Bg1aInsertSetHandler controller;
    private String mac;
    private ActionSink listener;
    private ActionWaiter waiter;

    public ConnectControl(Context context, Connection connection, String bleAdress, String mac, String model, ActionSink listener, DeviceCallback l) {
        this.model = model;
        this.context = context;
        this.connection = connection;
        this.mac = mac;
        this.listener = listener;
        // Both the DeviceCallback and the ActionSink go to the handler; this object keeps the sink
        // but does not store the callback.
        this.controller = new Bg1aInsertSetHandler(bleAdress, connection, context, mac, model, l, listener);
        this.waiter = new ActionWaiter(mac, model, null);
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        if (controller != null) {
            controller.startSession();
        }
    }

    @Override
    public void disconnect() {
        // The null check on controller gates the disconnect, although the call itself uses only
        // connection and mac.
        if (controller != null) {
            connection.disconnect(mac);
        }
    }
}
