package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * Receives each sample of a device as a SampleData, live or from its flash.
 */
public interface SampleDataReceiveListener {
    void onReceiveSampleData(Device device, boolean isFlash, SampleData sampleData);
}
