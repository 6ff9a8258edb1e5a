/*
 * Stores a cloud event as a HashMap whose entries are its JSON fields. Fluent setters add entries
 * and return the same event, and userEvent fills the usual fields in one call. toRoom and fromRoom
 * move the event to and from a Room row: the whole map is kept as one JSON string, the sensor id
 * and type are copied into their own columns, and the local row id lives outside the map.
 */
package com.brirotro.sdk.model.cloud;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.room.CloudEventRoom;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A user or sensor event for the cloud: a flat map of values, sent as a JSON object.
 */
public class CloudEvent extends HashMap<String, Object> {
    /**
     * LONG_OR_DOUBLE makes whole numbers read back from JSON come out as Long and others as
     * Double, instead of Double for all, so values such as recordTime stay longs after a round
     * trip.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();

    /**
     * Transient and kept outside the map, so it never reaches the JSON; within this class it is
     * set only in fromRoom.
     */
    private transient long id;

    public static CloudEvent userEvent(String sensorId, long startTime, long endTime, String message) {
        CloudEvent event = new CloudEvent().setType("userEvent").setSensorId(sensorId)
                .setTimezone().setTimezoneName().setRecordTime(System.currentTimeMillis());
        event.put("startTime", startTime);
        event.put("endTime", endTime);
        event.put("message", message);
        return event;
    }

    public CloudEvent setType(String type) {
        put("type", type);
        return this;
    }

    public String getType() {
        return (String) get("type");
    }

    public CloudEvent setSubtype(String subtype) {
        put("subtype", subtype);
        return this;
    }

    public CloudEvent setSensorId(String sensorId) {
        put("sensorId", sensorId);
        return this;
    }

    public String getSensorId() {
        return (String) get("sensorId");
    }

    public CloudEvent setSubjectId(String subjectId) {
        // A null subject id leaves the key absent rather than stored as null.
        if (subjectId != null) {
            put("subjectId", subjectId);
        }
        return this;
    }

    public CloudEvent setManual(int manual) {
        put("manual", manual);
        return this;
    }

    public CloudEvent setRecordTime(long recordTime) {
        put("recordTime", recordTime);
        return this;
    }

    /** The local time zone offset in seconds. */
    public CloudEvent setTimezone() {
        // getOffset includes daylight saving at the current instant; e.g. UTC+05:30 gives 19800000
        // ms, stored as 19800.
        put("timezone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        return this;
    }

    public CloudEvent setTimezoneName() {
        put("timezoneName", TimeZone.getDefault().getID());
        return this;
    }

    public Object getValue(String key) {
        return get(key);
    }

    public long getId() {
        return id;
    }

    /**
     * The device type reported with a connect event: the model whose name the sensor id starts
     * with, VV200 (the thermometer patch) otherwise.
     */
    public static String getConnectEventDeviceType(String sensorId) {
        if (sensorId != null) {
            for (DeviceModel model : DeviceModel.values()) {
                // Compares prefixes case-insensitively in enum order, so the first matching model
                // wins; Unknown is never returned.
                if (model != DeviceModel.Unknown && sensorId.toUpperCase().startsWith(model.name().toUpperCase())) {
                    return model.name();
                }
            }
        }
        return DeviceModel.VV200.name();
    }

    public static CloudEventRoom toRoom(CloudEvent event) {
        CloudEventRoom room = new CloudEventRoom();
        room.id = event.id;
        room.sensorId = event.getSensorId();
        room.type = event.getType();
        // Only the map entries become JSON; the transient id is carried in the row's own column.
        room.event = GSON.toJson(new HashMap<>(event));
        return room;
    }

    public static CloudEvent fromRoom(CloudEventRoom room) {
        CloudEvent event = new CloudEvent();
        if (room.event != null) {
            // A null column or the JSON text null both leave the event empty instead of failing.
            Map<String, Object> values = GSON.fromJson(room.event, MAP_TYPE);
            if (values != null) {
                event.putAll(values);
            }
        }
        // Set after putAll, so the id always comes from the row.
        event.id = room.id;
        return event;
    }
}
