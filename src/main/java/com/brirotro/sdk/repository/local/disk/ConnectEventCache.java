package com.brirotro.sdk.repository.local.disk;

import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.utils.GSON;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The last connect event of each project and sensor, kept in the key-value store until it has
 * been reported to the cloud. Keys are "projectId_sensorId".
 */
public class ConnectEventCache {
    private static final String KEY_PREFIX = "key_connect_event_";
    private static final String KEY_NOT_UPLOADED = "key_connect_event_not_uploaded";

    public static synchronized void put(String projectId, String sensorId, ConnectEvent event) {
        String key = projectId + "_" + sensorId;
        VivaLINKMMKV.defaultMMKV().putString(KEY_PREFIX + key, GSON.toJson(event));
        Set<String> keys = getNotUploadedList();
        keys.add(key);
        saveNotUploaded(keys);
    }

    public static ConnectEvent get(String key) {
        String json = VivaLINKMMKV.defaultMMKV().getString(KEY_PREFIX + key, null);
        return json == null ? null : GSON.fromJson(json, ConnectEvent.class);
    }

    /** The keys whose event is not reported yet, in a new set. */
    public static synchronized Set<String> getNotUploadedList() {
        String joined = VivaLINKMMKV.defaultMMKV().getString(KEY_NOT_UPLOADED, "");
        Set<String> keys = new LinkedHashSet<>();
        if (!joined.isEmpty()) {
            keys.addAll(Arrays.asList(joined.split("\n")));
        }
        return keys;
    }

    public static synchronized void removeNotUploadedList(String key) {
        Set<String> keys = getNotUploadedList();
        if (keys.remove(key)) {
            saveNotUploaded(keys);
        }
    }

    private static void saveNotUploaded(Set<String> keys) {
        VivaLINKMMKV.defaultMMKV().putString(KEY_NOT_UPLOADED, String.join("\n", keys));
    }
}
