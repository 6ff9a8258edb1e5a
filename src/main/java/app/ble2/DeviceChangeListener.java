/*
 * Single callback, invoked by BleDeviceManager2.notifyDeviceChanged when a listener is set.
 */
package app.ble2;

import com.brirotro.zalnolia.model.Device;

public interface DeviceChangeListener {
    void onDeviceChanged(Device device);
}
