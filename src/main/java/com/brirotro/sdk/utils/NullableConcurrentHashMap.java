/*
 * Wraps ConcurrentHashMap so that a null key is ignored and a null value deletes the key instead
 * of throwing.
 */
package com.brirotro.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap that takes null values: putting null removes the key.
 */
public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    @Override
    public V put(K key, V value) {
        if (key == null) {
            return null;
        }
        // Returning remove(key) gives the caller the previous value, as a normal put would.
        return value == null ? remove(key) : super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
