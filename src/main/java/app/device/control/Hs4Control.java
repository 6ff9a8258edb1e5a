/*
 * Builds a BaseMeasureDevice over a new BaseProtocolHandler for one data ID and registers an
 * ActionWaiter for that ID in DeviceRegistry. connect delegates to the device object. disconnect
 * calls Connection.disconnect with no argument.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseMeasureDevice;
import app.bloodpressure.BaseProtocolHandler;
import app.discovery.DeviceRegistry;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class Hs4Control implements Control {
    private Connection connection;
    private Context context;
    private BaseMeasureDevice controller;
    private String mac;
    private String type;
    private ActionSink listener;
    private ActionWaiter waiter;

    public Hs4Control(Context context, Connection connection, String bleAddress, String dataId,
                      String model, ActionSink listener, DeviceCallback mCallback) {
        this.connection = connection;
        this.context = context;
        // The data ID is used as mac and as the waiter key; the BLE address goes only to
        // BaseMeasureDevice.
        this.mac = dataId;
        this.type = model;
        this.listener = listener;

        BaseProtocolHandler protocolHandler = new BaseProtocolHandler();

        this.controller = new BaseMeasureDevice(context, connection, bleAddress, dataId, model,
                listener, mCallback, false, protocolHandler);
        this.waiter = new ActionWaiter(dataId, model, null);
        // A later control created for the same data ID puts its own waiter under the same key.
        DeviceRegistry.getInstance().waiters.put(dataId, waiter);
    }

    @Override
    public void connect() {
        controller.connect();
    }

    @Override
    public void disconnect() {
        // No ID is passed here, whereas GenericControl2, built the same way otherwise, passes the
        // data ID.
        connection.disconnect();
    }
}
