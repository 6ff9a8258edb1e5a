/*
 * Declares the decoding steps a JSON sample reader needs: one method for the whole values map and
 * one for each array shape (floats, ints, motions), each given Gson's context so nested values can
 * be decoded through it.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.model.Motion;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads the values map of a stored sample back from JSON (see JsonDataParser).
 */
public interface IDataDeserializer extends IMapParser {
    Map deserializeSampleData(JsonObject jsonObject, Type type, JsonDeserializationContext context);

    float[] parseFloatJsonArray(JsonArray array, JsonDeserializationContext context);

    int[] parseIntJsonArray(JsonArray array, JsonDeserializationContext context);

    Motion[] parseMotionJsonArray(JsonArray array, JsonDeserializationContext context);
}
