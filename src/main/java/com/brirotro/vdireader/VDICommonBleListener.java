package com.brirotro.vdireader;

import java.util.List;

import device.info.CacheTempData;
import device.info.ChargerInfo;
import device.info.DeviceInfo;
import device.info.TemperatureInfo;

/**
 * Callbacks of a {@link VDICommonBleReader}.
 */
public interface VDICommonBleListener {

    void onTemperatureUpdated(TemperatureInfo temperatureInfo);

    void onCachedRealTemperatureUpdated(CacheTempData cacheTempData);

    /** list is null when the frame carries only the live reading. */
    void onCachedHistoryTemperatureUpdated(CacheTempData cacheTempData, List<CacheTempData> list);

    void onChargerInfoUpdate(ChargerInfo chargerInfo);

    void onNewDeviceDiscovered(DeviceInfo deviceInfo);

    void onTemperatureMissed(String deviceSN);

    void onDeviceLost(String deviceSN);

    void onTemperatureAbnormalStatusUpdate(String deviceSN, VDIType.ABNORMAL_TEMPERATURE_STATUS status);

    void phoneBluetoothOff();

    void phoneLocationOff();
}
