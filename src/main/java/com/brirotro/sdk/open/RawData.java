package com.brirotro.sdk.open;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

/**
 * One accepted sample of a device, as posted on the SDK's event bus in debug builds.
 */
public class RawData {
    public final SampleData data;
    public final Device device;

    public RawData(SampleData data, Device device) {
        this.data = data;
        this.device = device;
    }
}
