package com.brirotro.sdk.ble.ota;

import com.brirotro.sdk.model.Device;

/**
 * Receives progress and the outcome of an OTA run. OTAManager reports rejections through onError
 * with codes such as 4025, 4039 and 4040.
 */
public interface OTAListener {
    void onStart(Device device);

    void onDfuStart(Device device);

    void onCancel(Device device, String reason);

    void onProgressChanged(Device device, int progress);

    void onError(Device device, int errCode, String reason);

    void onComplete(Device device);
}
