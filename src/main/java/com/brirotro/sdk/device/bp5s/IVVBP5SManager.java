/*
 * All nine methods return nothing and take the target Device and a Callback, so results come back
 * only through that callback; setUnit, setOfflineDetector and readHistory each take one more
 * setting.
 */
package com.brirotro.sdk.device.bp5s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

/**
 * The operations of a BP5S blood-pressure monitor.
 */
public interface IVVBP5SManager {

    void readDeviceInfo(Device device, Callback callback);

    void readDeviceBattery(Device device, Callback callback);

    void startMeasure(Device device, Callback callback);

    void stopMeasure(Device device, Callback callback);

    void getOfflineDataNum(Device device, Callback callback);

    void setUnit(Device device, BP5SManager.UnitName unitName, Callback callback);

    void deleteAllHistoryData(Device device, Callback callback);

    void setOfflineDetector(Device device, boolean isOffline, Callback callback);

    void readHistory(Device device, Callback callback, boolean isContinuouslyReadHistory);
}
