/*
 * Builds a Bg5Session for one device and exposes connect and disconnect through Control. connect
 * picks one of two session entry points from the needReadEe flag fixed at construction. The
 * constructor also registers an ActionWaiter under the MAC in DeviceRegistry, with
 * "action_measure_error" as its third argument. disconnect calls the no-argument
 * Connection.disconnect and resets the locally tracked state.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.Bg5Session;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

/**
 * BG5 设备控制器
 */
public class Bg5Control implements Control {
    private Connection connection;
    private Bg5Session controller;
    private long timestamp = 0;
    private String mac = "";
    private String type = "";
    private ActionSink listener = null;
    private boolean needReadEe;
    private ActionWaiter waiter;
    private int state = -1;  // 本地记录的设备状态，-1表示断开

    public Bg5Control(String address, Connection connection, Context context, String mac, String model,
                      boolean needReadEe, DeviceCallback mCallback, ActionSink listener) {
        LogHelper.printMethodInfo("Bg5Control", LogHelper.Level.INFO, "Bg5Control", address, connection, context, mac, model,
                mCallback, listener);

        this.connection = connection;
        this.controller = new Bg5Session(address, connection, context, mac, model, mCallback, listener);
        this.mac = mac;
        this.type = model;
        this.needReadEe = needReadEe;
        this.listener = listener;

        // Registering under the MAC means lookups in DeviceRegistry's waiter map find this waiter
        // by the same string that was passed as mac.
        this.waiter = new ActionWaiter(mac, model, "action_measure_error");
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }

    @Override
    @Deprecated
    public void connect() {
        LogHelper.verbose(mac, "mNeedReadEE = " + needReadEe);
            // needReadEe is set once in the constructor, so every call to connect takes the same
            // branch for the life of this object.
            if (needReadEe) {
                controller.connectReadingEe();
            } else {
                controller.connectSkippingEe();
            }
    }

    @Override
    public void disconnect() {
        // No MAC is passed here, unlike the controls that call disconnect(mac).
        connection.disconnect();
        state = -1;
    }

}
