package com.brirotro.sdk.device.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

/**
 * The stream-mode switches of an ECG patch, as the app calls them.
 */
public interface IVV330 {

    void switchToDualMode(Device device, Callback callback);

    void switchToFullDualMode(Device device, Callback callback);

    void switchToLiveMode(Device device, Callback callback);

    void switchToNoneMode(Device device, Callback callback);

    void switchToRTSMode(Device device, Callback callback);
}
