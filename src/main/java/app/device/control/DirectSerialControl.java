/*
 * Wraps a BloodPressureDevice3 session built with a new BaseProtocolHandler and the flag false. It
 * also registers an ActionWaiter under the device id in DeviceRegistry. connect is delegated to
 * the session. disconnect uses the no-argument Connection.disconnect rather than closing a single
 * device id.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.BaseProtocolHandler;
import app.bloodpressure.BloodPressureDevice3;
import app.discovery.DeviceRegistry;
import transport.Connection;
import transport.DeviceCallback;

public class DirectSerialControl implements Control {
  private Context context;
  private Connection connection;
  private BloodPressureDevice3 session;
  private String deviceId;
  private String sessionKey;
  private ActionSink listener;
  private ActionWaiter errorLog;

  public DirectSerialControl(Context context, Connection connection, String version,
      String deviceId, String sessionKey, ActionSink listener, DeviceCallback callback) {
    this.context = context;
    this.connection = connection;
    this.deviceId = deviceId;
    this.sessionKey = sessionKey;
    this.listener = listener;
    // A new handler is created for each control, so sessions do not share a handler instance.
    BaseProtocolHandler callbackHandler = new BaseProtocolHandler();

    session = new BloodPressureDevice3(context, connection, version, deviceId, sessionKey,
        listener, callback, false, callbackHandler);
    errorLog = new ActionWaiter(deviceId, sessionKey, null);
    DeviceRegistry.getInstance().actionWaiters.put(deviceId, errorLog);
  }

  @Override public void connect() {
    session.connect();
  }

  @Override public void disconnect() {
    connection.disconnect();
  }
}
