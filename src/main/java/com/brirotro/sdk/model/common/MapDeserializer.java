/*
 * Gson deserializer that turns a JSON object into a string-keyed map of sample data. Each
 * IDataDeserializer hook passes this instance to a static JsonDataParser helper, so key-to-type
 * lookup and array conversion can call back into it.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.model.Motion;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class MapDeserializer implements JsonDeserializer<Map<String, Object>>, IDataDeserializer {

    @Override
    public Map<String, Object> deserializeSampleData(JsonObject jsonObject, Type type, JsonDeserializationContext jsonContext) {
        // Parsing of the object is delegated to JsonDataParser.parseDataMap, which receives this
        // instance for its callbacks.
        return JsonDataParser.parseDataMap(this, jsonObject, type, jsonContext);
    }

    @Override
    public Class getDataType(String key) {
        return JsonDataParser.resolveDataType(this, key);
    }

    @Override
    public float[] parseFloatJsonArray(JsonArray jsonObjects, JsonDeserializationContext ctx) {
        return JsonDataParser.toFloatArray(this, jsonObjects, ctx);
    }

    @Override
    public int[] parseIntJsonArray(JsonArray jsonObjects, JsonDeserializationContext ctx) {
        return JsonDataParser.toIntArray(this, jsonObjects, ctx);
    }

    @Override
    public Motion[] parseMotionJsonArray(JsonArray jsonObjects, JsonDeserializationContext ctx) {
        return JsonDataParser.toMotionArray(this, jsonObjects, ctx);
    }

    @Override
    public Map<String, Object> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonContext)
            throws JsonParseException {
        // Only JSON objects are parsed. Arrays, primitives and JSON null yield null instead of a
        // map.
        if (jsonElement.isJsonObject()) {
            return deserializeSampleData(jsonElement.getAsJsonObject(), type, jsonContext);
        }
        return null;
    }
}
