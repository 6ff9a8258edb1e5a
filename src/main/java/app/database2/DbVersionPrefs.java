/*
 * Reads and writes a database version number for each database name in the "litepal_prefs"
 * preferences, using the context held by DeviceRegistry.
 */
package app.database2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.discovery.DeviceRegistry;

public class DbVersionPrefs {
    public static int getDbVersion(String dbName) {
        // Key example: null or empty gives "litepal_version"; "app.db" and "app" both give
        // "litepal_version_app". An unset key returns 0.
        return DeviceRegistry.getInstance().getContext().getSharedPreferences("litepal_prefs", Context.MODE_PRIVATE)
                .getInt(TextUtils.isEmpty(dbName) ? "litepal_version" : "litepal_version_" + (dbName.endsWith(".db") ? dbName.replace(".db", "") : dbName), 0);
    }

    public static void setDbVersion(String dbName, int version) {
        SharedPreferences.Editor editor = DeviceRegistry.getInstance().getContext().getSharedPreferences("litepal_prefs", Context.MODE_PRIVATE).edit();
        // Derives the key exactly as getDbVersion does, so the two stay paired; apply writes
        // asynchronously.
        editor.putInt(TextUtils.isEmpty(dbName) ? "litepal_version" : "litepal_version_" + (dbName.endsWith(".db") ? dbName.replace(".db", "") : dbName), version);
        editor.apply();
    }
}
