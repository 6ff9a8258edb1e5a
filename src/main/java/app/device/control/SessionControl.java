/*
 * Manages listeners for one device through a ListenerRegistry and registers an ActionWaiter under
 * its id with "action_error". connect() does nothing, dispose() unregisters the listeners, and
 * disconnect() calls the static DeviceSdk.release().
 */
package app.device.control;

import android.content.Context;

import app.action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.ListenerRegistry;
import app.discovery.DeviceRegistry;
import app.sdk.DeviceSdk;

public class SessionControl implements Control {
    private Context context;
    private ListenerRegistry controller = null;
    private String deviceId = null;
    private String deviceType = null;
    private ActionSink listener = null;
    private ActionWaiter session = null;

    public SessionControl(Context context, String deviceId, String deviceType, ActionSink sink) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.listener = sink;
        this.context = context;
        this.controller = new ListenerRegistry(context, deviceId, deviceType, this.listener);
        this.session = new ActionWaiter(deviceId, deviceType, "action_error");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, this.session);
    }

    @Override
    public void connect() {
    }

    public void dispose() {
        this.controller.unregisterListeners();
    }

    /**
     * The release call takes no device id, so it is not limited to this control's device.
     */
    @Override
    public void disconnect() {
        DeviceSdk.release();
    }
}
