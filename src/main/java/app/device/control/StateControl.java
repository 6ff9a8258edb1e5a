/*
 * Package-private control built around a DeviceController, which it creates in the constructor and
 * uses for connect. It also exposes a ControlHandle that forwards start, readiness checks and
 * state changes to the controller. When the controller is null, the handle reports error 101 as an
 * "error_am" JSON message through the dispatcher. disconnect ends the ActiveDevices entry or the
 * device's Connection, then clears the dispatcher.
 */
package app.device.control;

import android.content.Context;

import action.ActionWaiter;
import app.bloodpressure.ActionSink;
import app.bloodpressure.DeviceController;
import app.discovery.ActiveDevices;
import app.discovery.DeviceRegistry;
import app.util.LogHelper;
import org.json.JSONException;
import org.json.JSONObject;
import transport.Connection;
import transport.DeviceCallback;

class StateControl implements Control {
  protected DeviceController controller;
  private String sessionKey;
  private String deviceId;
  private Connection connection;
  private String lastError = null;
  private ActionSink dispatcher;
  private ActionWaiter errorLog = null;
  private final String tag;
  protected int versionCode;
  private int connectionState = 1;
  private ControlHandle callback = new ControlHandle() {
    @Override
    public void start() {
      if (controller != null) {
        controller.start();   // 启动 DeviceController
      } else {
        sendError(101, "Invalid state.");
      }
    }

    @Override
    public boolean isReady() {
      return controller != null && controller.isReady(deviceId);
    }

    @Override
    public void setState(boolean state) {
      if (controller != null) {
        controller.setState(deviceId, state);
      } else {
        sendError(101, "Invalid state.");
      }
    }
  };
  protected Context context;

  public StateControl(String tag, Connection connection, Context context, String deviceId,
      String sessionKey, String version, DeviceCallback callbackHandler, ActionSink dispatcher) {
    this.tag = tag;
    this.connection = connection;
    this.context = context;
    this.deviceId = deviceId;
    controller = new DeviceController(connection, context, deviceId, sessionKey, version,
        callbackHandler, dispatcher);
    this.dispatcher = dispatcher;
    this.sessionKey = sessionKey;
    // versionCode is taken from the version of the device already registered under deviceId, not
    // from the version argument, with its dots removed: "1.2.3" becomes 123. Any other non-digit
    // character makes parseInt throw NumberFormatException.
    versionCode = Integer.parseInt(
        DeviceRegistry.getInstance().getDevice(this.deviceId).getVersion().replace(".", ""));
    errorLog = new ActionWaiter(deviceId, sessionKey, "error_am");
    DeviceRegistry.getInstance().actionWaiters.put(deviceId, errorLog);
  }

  private void sendError(int errorCode, String description) {
    LogHelper.warn(tag, description);
    try {
      JSONObject errorObject = new JSONObject();
      // This uses the key "error", whereas Ecg3UsbControl's sendError uses "error_number". A
      // JSONException is only printed, and nothing is sent.
      errorObject.put("error", errorCode);
      errorObject.put("description", description);
      dispatcher.send(deviceId, sessionKey, "error_am",
          errorObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override public void connect() {
    controller.connect();
  }

  @Override public void disconnect() {
    if (ActiveDevices.getInstance().isActive(deviceId, sessionKey)) {
      ActiveDevices.getInstance().deactivate(deviceId, sessionKey);
    } else {
      connection.disconnect(deviceId);
    }
    // Runs after either branch, so the dispatcher is cleared whether the pair was deactivated or
    // the Connection was disconnected.
    dispatcher.clear();
  }

  public ControlHandle getCallback() {
    return this.callback;
  }
}
