package com.brirotro.sdk.repository.local.database;

import com.brirotro.sdk.repository.local.database.room.VitalDatabase;

/**
 * The SDK's local store: the database and its data and device tables.
 */
public interface IDBManager {
    IDataDAO getDataDAO();

    IDeviceDAO getDeviceDAO();

    VitalDatabase getDatabase();
}
