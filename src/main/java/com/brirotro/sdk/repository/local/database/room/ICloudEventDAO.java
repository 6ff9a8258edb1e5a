package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

/**
 * The store of queued cloud events, in the SDK's CloudEvent form.
 */
public interface ICloudEventDAO {
    void delete(CloudEvent... request);

    void deleteAll();

    void insert(CloudEvent... request);

    List<CloudEvent> query(String sensorId);

    List<CloudEvent> queryAll();

    List<CloudEvent> queryOldestCount(int count);

    void update(CloudEvent... request);

    long getCount();

    long getCount(String sensorId);
}
