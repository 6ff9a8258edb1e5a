package com.brirotro.sdk.repository.local.database.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the SDK's Room database (file "vital_sdk.db", schema version 6).
 */
public class DatabaseManager_Room {
    private static final String DB_NAME = "vital_sdk.db";
    private static final DatabaseManager_Room INSTANCE = new DatabaseManager_Room();
    private VitalDatabase database;

    public static DatabaseManager_Room getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (database == null) {
            // The SDK's public calls (save, remaining count) are made from any thread, the main
            // thread included.
            database = Room.databaseBuilder(context.getApplicationContext(), VitalDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
    }

    public VitalDatabase getDatabase() {
        return database;
    }
}
