/*
 * Holds one Gson instance, which every helper here uses for converting to and from JSON, along
 * with the map type used to turn a JSON object into a Map<String, Object>.
 */
package com.brirotro.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The SDK's shared Gson instance.
 */
public class GSON {
    /**
     * Default configuration, so null fields are left out of the JSON.
     */
    private static final Gson gson = new Gson();
    /**
     * The anonymous TypeToken subclass captures the full generic type, which a plain Map.class
     * could not express.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * With the default Gson settings, JSON numbers come back as Double and nested objects as maps.
     */
    public static Map<String, Object> toMap(JsonObject jsonObject) {
        return gson.fromJson(jsonObject, MAP_TYPE);
    }
}
