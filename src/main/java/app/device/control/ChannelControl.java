/*
 * Builds a ChannelDevice session from the constructor arguments and registers an ActionWaiter for
 * the device in DeviceRegistry. connect starts the session, and disconnect drops the device id on
 * the shared Connection. The session exists only once the constructor has run, so construction
 * must come before connect.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.ChannelDevice;
import app.discovery.DeviceRegistry;
import transport.Connection;
import transport.DeviceCallback;

public class ChannelControl implements Control {
  /**
   * Only two distinct values exist here. Every other MODE_ constant aliases one of them, so
   * MODE_DEFAULT and MODE_PRIMARY equal MODE_SINGLE (1), and MODE_ALTERNATE and MODE_SECONDARY
   * equal MODE_DUAL (2).
   */
  public static final Byte MODE_SINGLE = 1;
  public static final Byte MODE_DUAL = 2;
  public static final Byte MODE_DEFAULT = MODE_SINGLE;
  public static final Byte MODE_ALTERNATE = MODE_DUAL;
  public static final Byte MODE_PRIMARY = MODE_DEFAULT;
  public static final Byte MODE_SECONDARY = MODE_ALTERNATE;
  private Connection connection;
  private String deviceId;
  private String sessionKey;
  private ActionWaiter errorLog;
  private ActionSink listener;
  private ChannelDevice session;

  public ChannelControl(Context context, Connection connection, String version,
      String deviceId, String sessionKey, ActionSink listener, DeviceCallback callback,
      Settings settings) {
    this.connection = connection;
    this.deviceId = deviceId;
    this.sessionKey = sessionKey;
    this.listener = listener;

    session = new ChannelDevice(context, connection, version, deviceId, sessionKey, listener,
        callback, settings);
    errorLog = new ActionWaiter(deviceId, sessionKey, null);
    // The waiter is stored in the registry singleton under deviceId, so code holding only the
    // device id can reach it.
    DeviceRegistry.getInstance().actionWaiters.put(deviceId, errorLog);
  }

  @Override public void connect() {
    session.connect();
  }

  @Override public void disconnect() {
    connection.disconnect(deviceId);
  }


  /**
   * Carries no fields; in this class its instances are only passed through to ChannelDevice.
   */
  public static class Settings {
  }
}
