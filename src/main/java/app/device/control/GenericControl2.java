/*
 * Builds a BloodPressureDevice over a fresh BaseProtocolHandler for one data ID, connects through
 * it, and disconnects through the Connection keyed by the data ID. It also registers an
 * ActionWaiter under the data ID in DeviceRegistry's waiter map with a null third argument.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseProtocolHandler;
import app.bloodpressure.BloodPressureDevice;
import app.discovery.DeviceRegistry;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class GenericControl2 implements Control {

    private BloodPressureDevice controller;

    private Connection connection;
    private Context context;
    private long timestamp = 0;
    private String mac;
    private String type;
    private ActionSink listener;
    private ActionWaiter waiter;

    public GenericControl2(Context context, Connection connection, String bleAddress, String dataId, String model,
                           DeviceCallback mCallback, ActionSink listener) {
        this.connection = connection;
        this.context = context;
        // mac holds the data ID, not the BLE address; the BLE address goes only to
        // BloodPressureDevice.
        this.mac = dataId;
        this.type = model;
        this.listener = listener;
        BaseProtocolHandler protocolHandler = new BaseProtocolHandler();
        // The boolean argument is fixed to false. The handler instance is not kept in a field, so
        // this class exposes no ControlHandle.
        this.controller = new BloodPressureDevice(context, connection, bleAddress, dataId, model,
                listener, mCallback, false,
                protocolHandler);
        this.waiter = new ActionWaiter(dataId, model, null);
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
