/*
 * Converts a JSON object into an ordered plain map by walking it recursively through toMap and
 * toValue. It then replaces the top-level options entry with a BleConnectOptions object
 * deserialized by Gson's context. A nested options key, or an options value that is not an object,
 * stays as the plain walk produced it.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a stored device's info map: its connect options ("options") come back as
 * BleConnectOptions; otherwise whole numbers come back as Long, other numbers as Double, nested
 * objects as maps and arrays as lists.
 */
public class DeviceMapDeserializer implements JsonDeserializer<Map<String, Object>> {
    private static final String KEY_OPTIONS = "options";

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // A root that is not an object, such as an array or JSON null, returns null instead of
        // throwing.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        Map<String, Object> map = toMap(json.getAsJsonObject());
        JsonElement options = json.getAsJsonObject().get(KEY_OPTIONS);
        if (options != null && options.isJsonObject()) {
            // Overwrites the plain map that toMap already put under options.
            map.put(KEY_OPTIONS, context.deserialize(options, BleConnectOptions.class));
        }
        return map;
    }

    private static Map<String, Object> toMap(JsonObject jo) {
        // LinkedHashMap keeps the JSON field order.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement je) {
        if (je == null || je.isJsonNull()) {
            return null;
        } else if (je.isJsonObject()) {
            return toMap(je.getAsJsonObject());
        } else if (je.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            // Each array element is converted by the same rules, so arrays of objects become lists
            // of maps.
            for (JsonElement item : (JsonArray) je) {
                list.add(toValue(item));
            }
            return list;
        }
        JsonPrimitive p = je.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        } else if (p.isNumber()) {
            double d = p.getAsDouble();
            // A number becomes a Long only when it has no fraction and its text has no decimal
            // point; e.g. 5 gives Long 5, while 5.0 and 5.5 give Doubles.
            return d == Math.rint(d) && !p.getAsString().contains(".") ? (Object) p.getAsLong() : (Object) d;
        }
        // Any remaining primitive is a string.
        return p.getAsString();
    }
}
