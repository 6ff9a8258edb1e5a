/*
 * Wraps a Po1Device for one MAC. connect starts with identify on that device, and disconnect
 * closes the Connection for the MAC. The constructor also registers an ActionWaiter under the MAC
 * in DeviceRegistry with "action_error_po1" as its third argument.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.Po1Device;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class ModeControl implements Control {
    private ActionSink listener;
    private String mac;
    private final String model;
    private Po1Device controller;
    private Connection connection;
    private ActionWaiter waiter;

    public ModeControl(String address, Context context, String aesMade, Connection
            connection, String mac, String model, DeviceCallback mCallback, ActionSink l) {
        super();
        this.connection = connection;
        this.mac = mac;
        this.model = model;
        this.listener = l;
        // aesMade is only passed through to Po1Device; note that mac comes before aesMade here,
        // while the constructor takes aesMade first.
        this.controller = new Po1Device(address, context, connection, mac, aesMade, model,
                mCallback, l);

        this.waiter = new ActionWaiter(mac, model, "action_error_po1");
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        controller.identify();
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }
}
