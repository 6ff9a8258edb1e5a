/*
 * Offers one static method per DeviceStatusListener event, taking the listener, the Device and the
 * event value. Callers can route events through it, but no listener method is invoked from here.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;

import java.util.Map;

// All notifications are no-ops.
public final class DeviceStatusNotifier {
    public static void notifyLeadStatusChange(DeviceStatusListener deviceStatusListener, Device device, boolean leadOn) {
    }

    public static void notifyBatteryChange(DeviceStatusListener deviceStatusListener, Device device, Map batteryState) {
    }

    public static void notifyFlashUploadFinish(DeviceStatusListener deviceStatusListener, Device device) {
    }

    public static void notifyFlashStatusChange(DeviceStatusListener deviceStatusListener, Device device, int flashStatus) {
    }

    public static void notifyDeviceInfoUpdate(DeviceStatusListener deviceStatusListener, Device device, Map data) {
    }
}
