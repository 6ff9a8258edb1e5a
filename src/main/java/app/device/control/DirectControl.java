/*
 * Builds a BodyScaleDevice session at construction. It starts a connection by sending a request
 * through the DeviceCallback, and ends one by disconnecting the device id on the shared
 * Connection.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import app.bloodpressure.BodyScaleDevice;
import ble.BleDevice;
import transport.Connection;
import transport.DeviceCallback;

public class DirectControl implements Control {
  private Connection connection;
  private String deviceId;
  private String sessionKey;
  private DeviceCallback responder;
  private BodyScaleDevice session;
  private ActionSink listener;

  public DirectControl(Context context, Connection connection, BleDevice device, String version,
      String deviceId, String sessionKey, ActionSink listener,
      DeviceCallback callback) {
    this.connection = connection;
    this.deviceId = deviceId;
    this.responder = callback;
    this.listener = listener;
    this.sessionKey = sessionKey;
    session = new BodyScaleDevice(context, connection, device, version, deviceId, sessionKey,
        listener, callback);
  }

  @Override public void connect() {
    // Sends this control's device id and session key to the callback, together with the fixed
    // arguments 1, 0 and null.
    responder.request(deviceId, sessionKey, 1, 0, null);
  }

  @Override public void disconnect() {
    connection.disconnect(deviceId);
  }
}
