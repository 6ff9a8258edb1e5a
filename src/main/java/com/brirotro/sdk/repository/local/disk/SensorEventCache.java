package com.brirotro.sdk.repository.local.disk;

import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.utils.GSON;

/**
 * The latest sensor event (connect, disconnect, flash clear...) of each sensor, kept in the
 * key-value store.
 */
public class SensorEventCache {
    private static final String KEY_PREFIX = "key_sensor_event_";

    public static void put(String sensorId, CloudEvent event) {
        VivaLINKMMKV.defaultMMKV().putString(KEY_PREFIX + sensorId, GSON.toJson(event));
    }
}
