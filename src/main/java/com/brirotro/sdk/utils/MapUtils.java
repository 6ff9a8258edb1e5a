package com.brirotro.sdk.utils;

import java.util.Map;

public class MapUtils {

    /** The value under key if it is a T, else null (also for a null map). */
    public static <T> T parserMapValue(Map<String, ?> map, String key, Class<T> type) {
        return parserMapValue(map, key, type, null);
    }

    /** The value under key if it is a T, else defaultValue. */
    public static <T> T parserMapValue(Map<String, ?> map, String key, Class<T> type, T defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
