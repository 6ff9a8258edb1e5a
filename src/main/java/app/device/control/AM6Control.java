/*
 * Connects one device id to the session layer. The constructor registers a listener with
 * SessionManager that forwards every handled message to the ActionSink tagged "AM6", and stores a
 * new ActionWaiter for the id in DeviceRegistry. unregister() removes the SessionManager session
 * for the id.
 */
package app.device.control;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.discovery.DeviceRegistry;
import app.message.MessageHandledListener;
import session.SessionManager;

public class AM6Control {
    private String deviceId;
    private ActionSink listener;
    private ActionWaiter session;

    public AM6Control(String deviceId, ActionSink listener) {
        this.deviceId = deviceId;
        this.listener = listener;
        // Forwards the id that the session layer passes in, not the stored deviceId.
        MessageHandledListener handler = (id, event, result) -> reportEvent(id, event, result);
        SessionManager.getInstance().registerListener(deviceId, handler);
        this.session = new ActionWaiter(deviceId, "AM6", "action_error");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    private void reportEvent(String deviceId, String event, String result) {
        this.listener.report(deviceId, "AM6", event, result);
    }

    public void unregister() {
        SessionManager.getInstance().removeSession(this.deviceId);
    }
}
