/*
 * Implements a small per-directory disk cache, with one instance per directory shared through a
 * static map. Every typed put turns its value into bytes and goes through put(String, byte[]);
 * every typed get reads through getAsBinary and converts the result, returning null when anything
 * fails. A file's name is derived from its key, so the same key always reaches the same file.
 * remove, clear and getSize work on the files of the directory.
 */
package com.brirotro.sdk.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: one file per key (the key's UTF-8 bytes in hex) in a directory of its name
 * under the app's cache directory. Strings and JSON are kept as UTF-8 text, serializable objects
 * in Java serialization; a missing or unreadable entry reads as null.
 */
public class ACache {

    /**
     * Keyed by the absolute path of the cache directory, so two calls with the same name and
     * context share one instance; the map is only touched inside the synchronized get.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The result of mkdirs is ignored; if the directory cannot be created, later writes fail
        // and reads return null.
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context, String cacheName) {
        File dir = new File(context.getCacheDir(), cacheName);
        ACache cache = INSTANCES.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            INSTANCES.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * Each UTF-8 byte becomes two lowercase hex digits, so any key gives a valid file name; for
     * example the key "ab" (bytes 0x61, 0x62) maps to the file "6162".
     */
    private File file(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b & 0xFF));
        }
        return new File(dir, name.toString());
    }

    public void put(String key, byte[] value) {
        // Overwrites any existing entry for the key.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value);
        } catch (IOException e) {
            // Removes a partly written file so that a failed write does not leave a truncated
            // entry behind.
            file(key).delete();
        }
    }

    public void put(String key, String value) {
        put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String key, JsonObject value) {
        put(key, value.toString());
    }

    public void put(String key, JsonArray value) {
        put(key, value.toString());
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // When serialization fails, nothing is written and any older value for the key stays
            // in place.
            return;
        }
        put(key, bytes.toByteArray());
    }

    public byte[] getAsBinary(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public String getAsString(String key) {
        byte[] bytes = getAsBinary(key);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private JsonElement getAsJson(String key) {
        String text = getAsString(key);
        try {
            // Text that is not valid JSON yields null instead of an exception.
            return text == null ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public JsonObject getAsJsonObject(String key) {
        JsonElement element = getAsJson(key);
        // A stored array read as an object, or the reverse in getAsJsonArray, also yields null.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public JsonArray getAsJsonArray(String key) {
        JsonElement element = getAsJson(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public Object getAsSerializable(String key) {
        byte[] bytes = getAsBinary(key);
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when no entry exists for the key.
        return file(key).delete();
    }

    public void clear() {
        // listFiles returns null when the directory is missing or cannot be read, so nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The bytes the entries take on disk. */
    public long getSize() {
        // Sums only the files directly in the directory, which matches how entries are written.
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }
}
