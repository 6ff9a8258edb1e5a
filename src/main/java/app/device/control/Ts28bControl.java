/*
 * Creates a MeasurementReceiver for one data ID and registers an ActionWaiter under that ID in
 * DeviceRegistry with a null third argument. connect reports a connection state change straight to
 * the DeviceCallback instead of opening a link. disconnect closes the Connection by data ID.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.MeasurementReceiver;
import ble.BleDevice;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class Ts28bControl implements Control {
    private final String tag = "TS28BControl";

    private Connection connection;
    private Context context;
    private MeasurementReceiver controller;
    private String mac;
    private String type;
    private ActionSink listener;
    private DeviceCallback sender;
    private ActionWaiter waiter;

    public Ts28bControl(Context context, Connection connection, BleDevice dataDevice,
                        String bleAdress, String dataId, String model, ActionSink listener,
                        DeviceCallback mCallback) {
        this.connection = connection;
        this.context = context;
        this.mac = dataId;
        this.type = model;
        this.sender = mCallback;
        this.listener = listener;
        // The BleDevice and BLE address go only to MeasurementReceiver; this class keeps the data
        // ID as mac.
        this.controller = new MeasurementReceiver(context, connection, dataDevice,
                bleAdress, dataId, model, listener, sender);
        this.waiter = new ActionWaiter(dataId, model, null);
        DeviceRegistry.getInstance().waiters.put(dataId, waiter);
    }

    @Override
    public void connect() {
        // connect makes a single direct onConnectionStateChange call with 1, 0 and null, and
        // nothing is sent to the Connection.
        sender.onConnectionStateChange(mac, type, 1, 0, null);
    }


    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }
}
