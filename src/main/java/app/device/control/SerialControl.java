/*
 * Wraps an ArmAngleDevice session built with a new BaseProtocolHandler and the flag false, and
 * registers an ActionWaiter under the device id in DeviceRegistry. connect hands off to the
 * session. disconnect uses the no-argument Connection.disconnect, unlike controls that close a
 * single device id.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.ArmAngleDevice;
import app.bloodpressure.BaseProtocolHandler;
import app.discovery.DeviceRegistry;
import transport.Connection;
import transport.DeviceCallback;

public class SerialControl implements Control {
  private Connection connection;
  private String deviceId;
  private String sessionKey;
  private Context context;
  private ActionWaiter errorLog;
  private ActionSink listener;
  private ArmAngleDevice session;

  public SerialControl(Context context, Connection connection, String version, String deviceId,
      String sessionKey, ActionSink listener, DeviceCallback callback) {
    this.connection = connection;
    this.context = context;
    this.deviceId = deviceId;
    this.sessionKey = sessionKey;
    this.listener = listener;
    BaseProtocolHandler callbackHandler = new BaseProtocolHandler();

    session = new ArmAngleDevice(context, connection, version, deviceId, sessionKey, listener,
        callback, false, callbackHandler);
    // This waiter gets a null third argument, whereas the ECG and StateControl waiters pass an
    // action name.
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
