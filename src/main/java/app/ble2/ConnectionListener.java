/*
 * Callbacks for a device connecting, disconnecting, or failing with an integer error code.
 */
package app.ble2;

import com.brirotro.zalnolia.model.Device;

public interface ConnectionListener {
    void onConnected(Device device);
    void onDisconnected(Device device);
    void onConnectError(Device device, int errorCode);
}
