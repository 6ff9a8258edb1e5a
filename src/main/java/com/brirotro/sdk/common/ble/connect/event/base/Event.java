package com.brirotro.sdk.common.ble.connect.event.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the events the BLE engine posts on the event bus, with free-form data by key.
 */
public class Event {

    public final Map<String, Object> data = new HashMap<>();

    public Event addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
