/*
 * A BpControl subclass that passes all constructor arguments unchanged to BpControl and adds
 * nothing else.
 */
package app.device.control;

import android.content.Context;

import app.bloodpressure.ActionSink;
import ble.BleDevice;
import transport.Connection;
import transport.DeviceCallback;

public class UsbControl extends BpControl {
  public UsbControl(Context context, Connection connection, BleDevice device, String deviceId,
      String mac, String version, ActionSink listener, DeviceCallback callback) {
    super(context, connection, device, deviceId, mac, version, listener, callback);
  }
}
