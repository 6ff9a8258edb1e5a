/*
 * Passes all arguments unchanged to StateControl with the tag "Am3Control", keeping the caller's
 * connection-before-context order in the super call.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.connection.Connection;
import app.connection.DeviceCallback;

public class Am3Control extends StateControl {
    public Am3Control(Connection connection, Context context, String mode, String deviceId, String deviceType, DeviceCallback DeviceCallback, ActionSink sink) {
        super("Am3Control", connection, context, mode, deviceId, deviceType, DeviceCallback, sink);
    }
}
