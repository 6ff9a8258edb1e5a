package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;

import java.util.Map;

/**
 * Receives the data a device sends: one map per sample or reading.
 */
public interface DataListener {
    void onReceiveData(Device device, Map<String, Object> data);
}
