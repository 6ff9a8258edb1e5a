/*
 * Builds a SampleData from a Gson tree by copying each known key only when it is present and not
 * JSON null, so missing keys keep whatever a new SampleData starts with. The extras object goes to
 * SampleData.deserializeSampleData, which types its values, and the result is merged into
 * getExtras().
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads a SampleData written by Gson: its device fields and time, and its values map typed key by
 * key through SampleData's own parser.
 */
public class SampleDataDeserializer implements JsonDeserializer<SampleData> {

    @Override
    public SampleData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Arrays, primitives and JsonNull give null instead of an exception.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jo = json.getAsJsonObject();
        SampleData data = new SampleData();
        if (has(jo, "id")) data.setId(jo.get("id").getAsLong());
        if (has(jo, "deviceModel")) {
            JsonElement model = jo.get("deviceModel");
            // A number goes through DeviceModel.valueOf(int) and anything else through the name
            // lookup, so a numeric code and a model name are both accepted; an object or array
            // here makes getAsJsonPrimitive throw.
            data.setDeviceModel(model.getAsJsonPrimitive().isNumber()
                    ? DeviceModel.valueOf(model.getAsInt()) : DeviceModel.valueOf(model.getAsString()));
        }
        // When both spellings are present, deviceID wins and deviceId is ignored.
        if (has(jo, "deviceID")) data.setDeviceID(jo.get("deviceID").getAsString());
        else if (has(jo, "deviceId")) data.setDeviceID(jo.get("deviceId").getAsString());
        if (has(jo, "deviceSN")) data.setDeviceSN(jo.get("deviceSN").getAsString());
        if (has(jo, "deviceName")) data.setDeviceName(jo.get("deviceName").getAsString());
        // recordTime is written straight to the field; no setter runs.
        if (has(jo, "recordTime")) data.recordTime = jo.get("recordTime").getAsLong();
        if (has(jo, "extras") && jo.get("extras").isJsonObject()) {
            // Non-object extras are skipped, a null map adds nothing, and putAll overwrites keys
            // already in getExtras().
            Map values = data.deserializeSampleData(jo.getAsJsonObject("extras"), typeOfT, context);
            if (values != null) {
                data.getExtras().putAll(values);
            }
        }
        if (has(jo, "time")) data.setTime(jo.get("time").getAsLong());
        return data;
    }

    /**
     * Treats an explicit JSON null the same as a missing key.
     */
    private static boolean has(JsonObject jo, String key) {
        return jo.has(key) && !jo.get(key).isJsonNull();
    }
}
