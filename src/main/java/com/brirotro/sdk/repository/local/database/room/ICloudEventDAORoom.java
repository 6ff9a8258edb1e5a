/*
 * Declares the row operations on cloud_event as CloudEventRoom objects: varargs insert, update and
 * delete, clearing the whole table, lookups by sensorId, and counts over all rows or per sensor.
 */
package com.brirotro.sdk.repository.local.database.room;

import java.util.List;

/**
 * Room DAO of the cloud_event table (implemented by ICloudEventDAORoom_Impl).
 */
public interface ICloudEventDAORoom {
    void delete(CloudEventRoom... cloudEventRoom);

    void deleteAll();

    void insert(CloudEventRoom... cloudEventRoom);

    List<CloudEventRoom> query(String sensorId);

    List<CloudEventRoom> queryAll();

    List<CloudEventRoom> queryAllAscById();

    List<CloudEventRoom> queryLatestCount(int count);

    List<CloudEventRoom> queryOldestCount(int count);

    void update(CloudEventRoom... cloudEventRoom);

    long getCount();

    long getCount(String sensorId);
}
