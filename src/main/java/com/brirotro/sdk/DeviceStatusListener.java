/*
 * Receives status changes for one Device; each method gets the Device concerned plus the new value
 * or a map of fields.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;

import java.util.Map;

public interface DeviceStatusListener {

    void onLeadStatusChange(Device device, boolean leadOn);

    void onBatteryChange(Device device, Map<String, Object> batteryState);

    void onFlashUploadFinish(Device device);

    void onFlashStatusChange(Device device, int flashStatus);

    void onDeviceInfoUpdate(Device device, Map<String, Object> data);

}
