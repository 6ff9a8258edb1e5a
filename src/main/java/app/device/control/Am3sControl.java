/*
 * Adds no behavior of its own: StateControl receives the tag "Am3sControl" and then the
 * constructor's arguments in the same order.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class Am3sControl extends StateControl {
    public Am3sControl(Connection connection, Context context, String mode, String deviceId, String deviceType, DeviceCallback DeviceCallback, ActionSink sink) {
        super("Am3sControl", connection, context, mode, deviceId, deviceType, DeviceCallback, sink);
    }
}
