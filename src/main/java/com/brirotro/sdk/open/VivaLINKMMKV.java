/*
 * Keeps typed values in one in-memory map, loaded from the file when defaultMMKV first builds the
 * instance. initialize must run before defaultMMKV, which otherwise throws; calling initialize
 * again drops the cached instance, so the next defaultMMKV loads from the new folder. Every put
 * and every remove that drops a non-null value rewrites the whole map with Java serialization.
 * Getters return the caller's default when a key is missing or holds another type, and byte arrays
 * are copied on the way in and out.
 */
package com.brirotro.sdk.open;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's key-value store: typed values kept in memory and written through to one file
 * ("default.kv") in the folder given to initialize.
 */
public class VivaLINKMMKV {
    private static final String DEFAULT_ID = "default";
    private static String rootDir;
    private static VivaLINKMMKV defaultInstance;

    private final File file;
    private final Map<String, Serializable> values;

    private VivaLINKMMKV(File file) {
        this.file = file;
        this.values = read(file);
    }

    public static synchronized String initialize(Context context, String dir) {
        rootDir = dir;
        new File(dir).mkdirs();
        defaultInstance = null;
        return dir;
    }

    public static synchronized VivaLINKMMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should call VivaLINKMMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new VivaLINKMMKV(new File(rootDir, DEFAULT_ID + ".kv"));
        }
        return defaultInstance;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Serializable> read(File file) {
        // A missing file, or one that cannot be read or cast, starts an empty map.
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, Serializable>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // an unreadable file starts an empty store
            }
        }
        return new HashMap<>();
    }

    private synchronized boolean put(String key, Serializable value) {
        values.put(key, value);
        // The value stays in memory even when the write fails; the false result is the only sign
        // of it.
        return save();
    }

    private boolean save() {
        // Writing to a temporary file and renaming it means a failed write leaves the previous
        // file untouched.
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(new HashMap<>(values));
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // A missing key gives null, which fails isInstance; a value stored by putLong and read
        // with getFloat also falls back to the default, since a Long is not a Float.
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    public boolean encode(String key, byte[] value) {
        // A null value is kept under its key, so contains then returns true while decodeBytes
        // returns the default.
        return put(key, value == null ? null : value.clone());
    }

    public byte[] decodeBytes(String key, byte[] defaultValue) {
        byte[] value = get(key, byte[].class, null);
        return value == null ? defaultValue : value.clone();
    }

    public boolean putLong(String key, long value) {
        return put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public boolean putFloat(String key, float value) {
        return put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    public boolean putString(String key, String value) {
        return put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized void remove(String key) {
        // Only the removal of a non-null value is saved; removing a missing key or one stored as
        // null writes nothing.
        if (values.remove(key) != null) {
            save();
        }
    }
}
