/*
 * Creates a PulseOximeterHandler for one data ID. Its connect step reports a connection state
 * change to the DeviceCallback without opening a link itself. An ActionWaiter keyed by the data
 * ID, with "error_po" as its third argument, is put into DeviceRegistry. disconnect closes the
 * Connection by data ID.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.PulseOximeterHandler;
import ble.BleDevice;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class PoSyncControl implements Control {

    private Connection connection;
    private String mac;
    private final String model;
    private PulseOximeterHandler controller;
    private ActionSink listener;
    private DeviceCallback sender;
    private ActionWaiter waiter;

    public PoSyncControl(Context context, Connection connection, BleDevice dataDevice,
                         String bleAdress, String dataId, String model, ActionSink listener,
                         DeviceCallback mCallback) {
        this.connection = connection;
        this.mac = dataId;
        this.model = model;
        this.listener = listener;
        this.sender = mCallback;
        // The handler receives the BleDevice and BLE address; this class keeps neither, only the
        // data ID as mac.
        this.controller = new PulseOximeterHandler(context, connection, dataDevice, bleAdress,
                dataId, model, listener, sender);
        this.waiter = new ActionWaiter(dataId, model, "error_po");
        DeviceRegistry.getInstance().waiters.put(dataId, waiter);
    }

    @Override
    public void connect() {
        // connect sends 1, 0 and null directly, as Hs2Control, ReadControl and Ts28bControl also
        // do, with no device request.
        sender.onConnectionStateChange(mac, model, 1, 0, null);
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }
}
