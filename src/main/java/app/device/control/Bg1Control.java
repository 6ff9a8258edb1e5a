/*
 * Wraps one device session behind the Control interface. The constructor picks a DeviceProtocol
 * implementation from the isBGS37 flag, builds a BloodPressureInsSet around it, and registers an
 * ActionWaiter for the data ID in DeviceRegistry's shared waiter map. connect delegates to that
 * session object, while disconnect goes straight to the Connection keyed by the data ID instead of
 * going through the session.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseDeviceHandler;
import app.bloodpressure.BaseProtocolHandler;
import app.bloodpressure.BloodPressureInsSet;
import app.bloodpressure.DeviceProtocol;
import app.discovery.DeviceRegistry;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class Bg1Control implements Control {
    private BloodPressureInsSet controller;

    private Connection connection;
    private Context context;
    private String mac;
    private Boolean flag;
    private String type;
    private ActionSink listener;
    private ActionWaiter waiter;

    public Bg1Control(Context context, Connection connection,
                      String bleAddress, String dataId, String model, ActionSink listener,
                      DeviceCallback mCallback, boolean isBGS37) {
        this.connection = connection;
        this.context = context;
        // The data ID, not the BLE address, is the key for both the registry entry and disconnect;
        // the BLE address goes only to the session object.
        this.mac = dataId;
        this.type = model;
        this.listener = listener;
        this.flag = isBGS37;

        DeviceProtocol handler;

        // true selects BaseDeviceHandler and false selects BaseProtocolHandler; the same flag is
        // also passed on to BloodPressureInsSet.
        if(isBGS37) {
            handler = new BaseDeviceHandler();
        } else {
            handler = new BaseProtocolHandler();
        }

        this.controller = new BloodPressureInsSet(context, connection, bleAddress, dataId, model,
                 listener, mCallback, isBGS37, handler);
        this.waiter = new ActionWaiter(dataId, model, null);
        // A later control built for the same data ID puts its own waiter under the same key.
        DeviceRegistry.getInstance().waiters.put(dataId, waiter);
    }

    @Override
    public void connect() {
        controller.connect();
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }

}
