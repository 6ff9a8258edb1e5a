package com.brirotro.sdk.command.checkmeo2.file;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The part of an O2 file read so far, per device, until the file is complete.
 */
public class O2FileCache {

    private static final Map<String, ByteArrayOutputStream> CACHE = new ConcurrentHashMap<>();

    static ByteArrayOutputStream of(String deviceId) {
        return CACHE.computeIfAbsent(deviceId, id -> new ByteArrayOutputStream());
    }

    public static void clearCache(String deviceId) {
        CACHE.remove(deviceId);
    }
}
