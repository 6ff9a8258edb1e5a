/*
 * Singleton lock-guarded cache persisted through ACache under the name "CheckmeO2". It stores
 * strings, JSON objects and arrays, byte arrays and Serializable values. Reads pick the ACache
 * getter from the exact type requested, and writes pick the put overload from the value's runtime
 * type. Entries never expire.
 */
package com.brirotro.sdk.repository.cache;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.utils.ACache;

import java.io.Serializable;
import java.lang.reflect.Type;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BrirotroCache extends AbsBlockAcache {
    /**
     * Created from VitalClient's app context at the first getInstance call, when the holder builds
     * the singleton.
     */
    ACache cache = ACache.get(VitalClient.getInstance().getAppContext(), "CheckmeO2");
    private static final int MAX_COUNT = Integer.MAX_VALUE;
    private static final int MAX_SIZE = 1024 * 1024 * 1024;
    public static final int TIME_DAY = 86400;
    public static final int TIME_HOUR = 3600;

    private BrirotroCache() {
    }

    private static class SingletonHolder {
        private static final BrirotroCache INSTANCE = new BrirotroCache();
    }

    public static final BrirotroCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected boolean doClear() {
        cache.clear();
        return true;
    }

    @Override
    protected boolean doContainsKey(Type valueType, String key) {
        // Presence is checked by fully loading the value, so a type with no matching getter
        // reports the key as absent.
        return doLoad(valueType, key) != null;
    }

    @Override
    protected <T> T doLoad(Type valueType, String key) {
        // Matching uses == rather than assignability. Asking for ArrayList.class or any other
        // Serializable subtype returns null; only Serializable.class itself reaches
        // getAsSerializable.
        if (valueType == String.class) {
            return (T) cache.getAsString(key);
        } else if (valueType == JsonObject.class) {
            return (T) cache.getAsJsonObject(key);
        } else if (valueType == JsonArray.class) {
            return (T) cache.getAsJsonArray(key);
        } else if (valueType == byte[].class) {
            return (T) cache.getAsBinary(key);
        } else if (valueType == Serializable.class) {
            return (T) cache.getAsSerializable(key);
        }
        return null;
    }

    @Override
    protected boolean doRemove(String key) {
        return cache.remove(key);
    }

    @Override
    protected <T> boolean doSave(String key, T value) {
        // String and byte[] also implement Serializable, so their branches come first to keep
        // their own put overloads.
        if (value instanceof String) {
            cache.put(key, (String) value);
        } else if (value instanceof JsonObject) {
            cache.put(key, (JsonObject) value);
        }
        else if (value instanceof JsonArray) {
            cache.put(key, (JsonArray) value);
        }
        else if (value instanceof byte[]) {
            cache.put(key, (byte[]) value);
        }
        else if (value instanceof Serializable) {
            cache.put(key, (Serializable) value);
        }
        // A value of any other type is not written, yet true is still returned.
        return true;
    }

    @Override
    protected long getSize() {
        return cache.getSize();
    }

    @Override
    protected boolean isExpiry(String key, long i) {
        // Always false, so get never removes an entry by itself.
        return false;
    }
}
