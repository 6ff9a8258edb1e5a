/*
 * Converts a Map<String, Object> to a JSON string for storage and back, using one shared Gson
 * built in the static block with DeviceMapDeserializer registered for that exact map type.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.model.common.DeviceMapDeserializer;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class DeviceMapConverter {

    private static Gson gson = null;
    private static Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();


    static {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(mapType, new DeviceMapDeserializer());
        gson = builder.create();
    }

    public static String convertToDatabaseValue(Map<String, Object> map) {
        return gson.toJson(map, mapType);
    }

    public static Map<String, Object> convertToEntityProperty(String json) {
        // A null column value returns null without calling Gson; any other string is parsed
        // through the registered deserializer.
        if (json == null) {
            return null;
        } else {
            return gson.fromJson(json, mapType);
        }
    }
}
