package com.brirotro.sdk.repository.local.database.room;

import java.util.List;

/**
 * Room DAO of the data table (implemented by IDataDAORoom_Impl).
 */
public interface IDataDAORoom {
    void insert(VitalDataRoom... data);

    void delete(VitalDataRoom... data);

    long getCount();

    long getCount(String deviceId);

    /** Up to count rows, oldest time first. */
    List<VitalDataRoom> queryOldestAll(int count);
}
