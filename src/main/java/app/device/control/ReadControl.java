/*
 * Creates a ResultParser for one MAC and type, registers an ActionWaiter under the MAC in
 * DeviceRegistry, and implements connect as a direct state-change report to the DeviceCallback.
 * disconnect closes the Connection by MAC.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.ResultParser;
import ble.BleDevice;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;
import app.discovery.DeviceRegistry;

public class ReadControl implements Control {

    private DeviceCallback sender;
    private Connection connection;
    private ResultParser controller;
    private String mac;
    private String type;
    private Context context;
    private ActionSink listener;
    private ActionWaiter waiter;

    public ReadControl(Context context, Connection connection, BleDevice dataDevice, String bleAdress, String mac, String type, ActionSink listener, DeviceCallback sender) {
        this.connection = connection;
        this.context = context;
        this.mac = mac;
        this.type = type;
        this.sender = sender;
        this.listener = listener;
        // The ResultParser is given both the ActionSink and the DeviceCallback; this class keeps
        // both too, but calls only sender itself.
        this.controller = new ResultParser(context, connection, dataDevice, bleAdress, mac, type, listener, sender);
        this.waiter = new ActionWaiter(mac, type, null);
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    public void connect() {
        // No request goes to the device; connect is just one onConnectionStateChange call with 1,
        // 0 and null.
        sender.onConnectionStateChange(mac, type, 1, 0, null);
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }
}
