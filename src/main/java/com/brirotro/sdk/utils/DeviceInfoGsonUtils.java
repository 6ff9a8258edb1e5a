package com.brirotro.sdk.utils;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device info that goes with a record: the device's extras as JSON, without the connect
 * options (a setting of this phone, not of the device).
 */
public class DeviceInfoGsonUtils {

    public static String toJson(Map<String, Object> extras) {
        Map<String, Object> info = new LinkedHashMap<>();
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                if (!(e.getValue() instanceof BleConnectOptions)) {
                    info.put(e.getKey(), e.getValue());
                }
            }
        }
        return GSON.toJson(info);
    }
}
