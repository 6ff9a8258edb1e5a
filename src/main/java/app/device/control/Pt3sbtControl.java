/*
 * Controls one device through a ThermometerHandler. connect sends an identify request, disconnect
 * closes the Connection for the MAC, and a ControlHandle forwards start, isReady and setState to
 * the handler. UpgradeControl gets this handle for model "PT3SBT" by calling getPt3sbtControl on
 * DeviceRegistry and then getHandle.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.ThermometerHandler;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class Pt3sbtControl implements Control {

    private Connection connection;
    private String mac;
    private final String model;
    private ThermometerHandler controller;
    private ActionSink listener;
    private ActionWaiter waiter;

    /**
     * handle is public and is also returned by getHandle. Only isReady checks for a null handler;
     * start and setState call it directly.
     */
    public  ControlHandle handle = new ControlHandle() {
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

    public Pt3sbtControl(String address, Context context, String aesMade,
                         Connection connection, String mac, String model, DeviceCallback mCallback,
                         ActionSink l) {
        super();
        this.connection = connection;
        this.mac = mac;
        this.model = model;
        this.listener = l;
        // mCallback and l go only to ThermometerHandler, besides l being kept in listener.
        this.controller = new ThermometerHandler(address, context, connection, mac, aesMade,
                model, mCallback, l);

        // The third argument to the waiter here is "action_error_pt3sbt".
        this.waiter = new ActionWaiter(mac, model, "action_error_pt3sbt");
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        controller.requestIdentify();
    }

    public ControlHandle getHandle() {
        return handle;
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }
}
