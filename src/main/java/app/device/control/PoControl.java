/*
 * Controls one device through a PulseOximeterDevice, with connect starting an identify step and a
 * ControlHandle for outside callers. The handle's start and setState report a 101 "Invalid state."
 * error as "error_po" when the device object is null, while isReady just returns false. The same
 * "error_po" name is the third argument of the ActionWaiter registered under the MAC. disconnect
 * removes an ActiveDevices entry when one exists and otherwise closes the Connection.
 */
package app.device.control;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.bloodpressure.ActionSink;
import app.bloodpressure.PulseOximeterDevice;
import app.discovery.ActiveDevices;
import app.discovery.DeviceRegistry;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class PoControl implements Control {

    private Connection connection;
    private PulseOximeterDevice controller;
    private ActionSink listener;
    private String mac;
    private final String model;
    private ActionWaiter waiter;

    /**
     * The handle is initialized before the constructor body runs but reads controller only when
     * called, so it sees the device object once construction has finished.
     */
    private ControlHandle handle = new ControlHandle() {
        @Override
        public void start() {
            if (controller != null) {
                controller.start();
            } else {
                reportInvalidState();
            }
        }

        @Override
        public boolean isReady() {
            return controller != null && controller.isReady(mac);
        }

        @Override
        public void setState(boolean measuring) {
            if (controller != null) {
                controller.setState(mac, measuring);
            } else {
                reportInvalidState();
            }
        }
    };

    /**
     * The JSON keys here are error_num and description, sent as action "error_po".
     */
    private void reportInvalidState() {
        JSONObject object = new JSONObject();
        try {
            object.put("error_num", 101);
            object.put("description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onAction(mac, model, "error_po", object.toString());
    }

    public PoControl(String address, Context context, String aesMade,
                     Connection connection, String mac, String model, DeviceCallback listener, ActionSink l) {
        super();
        this.connection = connection;
        this.mac = mac;
        this.model = model;
        this.listener = l;
        this.controller = new PulseOximeterDevice(address, context, connection, mac, aesMade,
                model, listener, l);
        this.waiter = new ActionWaiter(mac, model, "error_po");
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        controller.identify();
    }

    @Override
    public void disconnect() {
        // When an ActiveDevices entry exists, only that entry is removed and Connection.disconnect
        // is not called.
        if (ActiveDevices.getInstance().contains(mac, model)) {
            ActiveDevices.getInstance().remove(mac, model);
        } else {
            connection.disconnect(mac);
        }
    }

    public ControlHandle getHandle() {
        return handle;
    }
}
