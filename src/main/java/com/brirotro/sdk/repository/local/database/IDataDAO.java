package com.brirotro.sdk.repository.local.database;

import java.util.List;

/**
 * The stored vital data waiting for upload.
 */
public interface IDataDAO {
    void insert(VitalData data);

    void insert(VitalData... data);

    void delete(VitalData data);

    void delete(VitalData... data);

    long getCount();

    long getCount(String deviceId);

    /** Up to count records, oldest first. */
    List<VitalData> queryOldestAll(int count);
}
