/*
 * Creates a BloodGlucoseDevice for one data ID. connect reports a connection state change straight
 * to the DeviceCallback instead of opening anything. Unlike most controls in this package, it
 * registers no ActionWaiter; disconnect closes the Connection by data ID.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BloodGlucoseDevice;
import ble.BleDevice;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class Hs2Control implements Control {
    private final String className = this.getClass().getName();

    private Context context;
    private Connection connection;
    private BloodGlucoseDevice controller;
    private String mac;
    private String type;
    private ActionSink listener;
    private DeviceCallback sender;

    public Hs2Control(Context context, Connection connection, BleDevice dataDevice, String bleAdress,
                      String dataId, String model, ActionSink listener,
                      DeviceCallback mCallback) {
        this.connection = connection;
        this.context = context;
        this.mac = dataId;
        this.type = model;
        this.listener = listener;
        this.sender = mCallback;
        // The BleDevice and BLE address are passed through to BloodGlucoseDevice and not stored
        // here.
        controller = new BloodGlucoseDevice(context, connection, dataDevice,
                bleAdress, dataId, model, listener, sender);
    }

    @Override
    public void connect() {
        // connect makes one direct onConnectionStateChange call with 1, 0 and null; nothing is
        // sent to the device or to the Connection.
        sender.onConnectionStateChange(mac, type, 1, 0, null);
    }


    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }


}
