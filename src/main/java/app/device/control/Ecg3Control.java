/*
 * Drives an EcgSession. The constructor logs its arguments, builds the session and registers under
 * the device id an ActionWaiter carrying "action_error". connect starts the session's
 * verification. disconnect prefers ending an active ActiveDevices entry, and disconnects the
 * Connection only when that device and session pair is not active.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.EcgSession;
import app.discovery.ActiveDevices;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import transport.Connection;
import transport.DeviceCallback;

public class Ecg3Control implements Control{
    private Connection connection;
    private EcgSession session;
    private ActionWaiter errorLog;
    private String deviceId = "";
    private String sessionKey = "";
    private ActionSink listener = null;
    public Ecg3Control(Context context, Connection connection, String version,String deviceId,
                            String sessionKey, ActionSink listener, DeviceCallback callback) {
        LogHelper.printMethodInfo("ECG3Control",
                LogHelper.LogLevel.INFO,"ECG3Control",version,deviceId,sessionKey);

        this.connection = connection;
        this.listener = listener;
        this.deviceId = deviceId;
        this.sessionKey = sessionKey;

        session = new EcgSession(version,connection,
                context,deviceId ,sessionKey,callback,listener);

        errorLog = new ActionWaiter(deviceId, sessionKey, "action_error");
        DeviceRegistry.getInstance().actionWaiters.put(deviceId, errorLog);
    }

    @Override
    @Deprecated
    public void connect() {
        session.startVerification();
    }

    /**
     * 中断链接入口
     */
    @Override
    public void disconnect() {

        // The two branches exclude each other: an active pair is only deactivated and the
        // Connection is left alone, otherwise only the Connection is disconnected for this device
        // id.
        if (ActiveDevices.getInstance().isActive(deviceId, sessionKey)) {
            ActiveDevices.getInstance().deactivate(deviceId, sessionKey);
        } else {
            connection.disconnect(deviceId);
        }
    }
}
