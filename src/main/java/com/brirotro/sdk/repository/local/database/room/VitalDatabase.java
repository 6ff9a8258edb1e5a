/*
 * Declares the Room database's four DAO accessors (log events, devices, vital data, cloud events),
 * which VitalDatabase_Impl implements.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.RoomDatabase;

public abstract class VitalDatabase extends RoomDatabase {

    public abstract ILogEventDAORoom getLogEventDAO();

    public abstract IDeviceDAORoom getVitalDeviceDAO();

    public abstract IDataDAORoom getVitalDataDAO();

    public abstract ICloudEventDAORoom getCloudEventDAO();

}
