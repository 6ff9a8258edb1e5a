/*
 * Wraps an OfflineSyncManager session and exposes a ControlHandle that starts it, checks readiness
 * and sets its state. Each handle call is forwarded to the session. When no session exists, the
 * handle logs a warning and sends the listener an action_error JSON message. connect asks the
 * session for feedback, and disconnect tells the session to disconnect.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.OfflineSyncManager;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import org.json.JSONException;
import org.json.JSONObject;
import transport.Connection;
import transport.DeviceCallback;

public class Ecg3UsbControl implements Control {

    private final String tag = "ECG3USBControl";
    private ControlHandle callback;
    private OfflineSyncManager session;

    private String deviceId, sessionKey;
    private Context context;

    private ActionWaiter errorLog;

    private ActionSink listener;
    public Ecg3UsbControl(String version, Connection connection, Context context, String deviceId,
                       String sessionKey, DeviceCallback callback, ActionSink listener) {
        // The handle reads the session field at call time, so it sees the session assigned later
        // in this constructor. With a null session, start and setState report error 500 and
        // isReady returns false.
        this.callback = new ControlHandle() {
            @Override
            public void start() {
                if (session != null) {
                    session.start();
                } else {
                    sendError(500, "Invalid state.");
                }
            }

            @Override
            public boolean isReady() {
                return session != null && session.isReady(deviceId);
            }

            @Override
            public void setState(boolean state) {
                if (session != null) {
                    session.setState(deviceId, state);
                } else {
                    sendError(500, "Invalid state.");
                }
            }
        };
        this.context = context;
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;

        session = new OfflineSyncManager(version, connection, context,
                deviceId, sessionKey, callback, listener);

        this.listener = listener;
        errorLog = new ActionWaiter(deviceId, sessionKey, "action_error");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, errorLog);
    }

    /**
     * Logs the error and sends it to the listener as an action_error message.
     */
    private void sendError(int code, String desc) {
        LogHelper.warn(tag, desc);
        try {
            // Example: start with no session sends error_number 500 and description "Invalid
            // state." under action_error. A JSONException is only printed, so nothing reaches the
            // listener.
            JSONObject error = new JSONObject();
            error.put("error_number", code);
            error.put("description", desc);
            listener.send(deviceId, sessionKey, "action_error", error.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void connect() {
        session.requestFeedback();
    }
    @Deprecated
    @Override
    public void disconnect() {
        // The null check keeps disconnect from throwing when no session is held.
        if (session != null) {
            session.disconnect();
        }
    }

    @Deprecated
    public ControlHandle getCallback() {
        return callback;
    }
}
