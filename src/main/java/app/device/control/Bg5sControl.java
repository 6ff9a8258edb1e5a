/*
 * Controls one device through a Bg5sProtocol. It offers connect and disconnect via Control and a
 * ControlHandle for callers that drive the protocol directly. The handle's start and setState
 * check that the protocol object exists and otherwise report a 101 "Invalid state." error to the
 * ActionSink as "action_error"; isReady returns false instead. The constructor registers an
 * ActionWaiter under the MAC in DeviceRegistry, passing that same "action_error" name as its third
 * argument.
 */
package app.device.control;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.bloodpressure.ActionSink;
import app.bloodpressure.Bg5sProtocol;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import app.action.ActionWaiter;
import app.connection.Connection;
import app.connection.DeviceCallback;

/**
 * Bgs5设备控制器
 */
public class Bg5sControl implements Control {

    private Connection connection;

    private String mac = "";
    private String type = "";
    private ActionSink listener = null;
    private ActionWaiter waiter;
    private Bg5sProtocol controller;


    /**
     * Both formatters share one pattern; dateFormat keeps the JVM default time zone, and
     * utcDateFormat is switched to GMT in the static block below.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static {
        // GMT-0 resolves to a zero-offset zone, so this formatter gives the same wall-clock text
        // whatever the device's local zone is.
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0"));       // 设置为UTC时间
    }


    public Bg5sControl(Context context, Connection connection, String address, String mac,
                       String model, ActionSink listener, DeviceCallback mCallback, boolean isBg5z) {
        LogHelper.printMethodInfo("Bg5sControl", LogHelper.Level.INFO, "Bg5sControl", address, mac, model);

        this.connection = connection;
        controller = new Bg5sProtocol(address, connection, context, mac, model, mCallback, listener, isBg5z);

        this.listener = listener;
        this.mac = mac;
        this.type = model;

        this.waiter = new ActionWaiter(mac, model, "action_error");
        DeviceRegistry.getInstance().waiters.put(mac, waiter);
    }


    /**
     * Builds {"error_num":101,"error_description":"Invalid state."} and sends it as
     * "action_error". The listener is called without a null check, so the ActionSink given to the
     * constructor must be non-null.
     */
    private void reportInvalidState() {
        JSONObject object = new JSONObject();
        try {
            object.put("error_num", 101);
            object.put("error_description", "Invalid state.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onAction(mac, type, "action_error", object.toString());
    }

    @Override
    @Deprecated
    public void connect() {
        // connect only asks the protocol for verification; it makes no other call on Connection.
        controller.requestVerification();
    }

    @Override
    public void disconnect() {
        connection.disconnect(mac);
    }

    public ControlHandle getHandle() {
        return handle;
    }

    /**
     * The handle is created once per object and reads controller at each call, not at creation.
     */
    private ControlHandle handle = new ControlHandle() {
        @Override
        public void start() {
            if (controller != null) {
                // start maps to release on the protocol object, which UpgradeControl.stopUpgrade
                // relies on when it calls start for model BG5S.
                controller.release();
            } else {
                reportInvalidState();
            }
        }

        @Override
        public boolean isReady() {
            // The MAC is passed to isCodeValid; a null controller gives false without reporting an
            // error.
            return controller != null && controller.isCodeValid(mac);
        }

        @Override
        public void setState(boolean measuring) {
            if (controller != null) {
                // The measuring flag is forwarded together with the MAC to configureProtocol;
                // UpgradeControl passes false.
                controller.configureProtocol(mac, measuring);
            } else {
                reportInvalidState();
            }
        }
    };
}
