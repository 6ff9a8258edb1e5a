/*
 * Adapts the Room DAO to the ICloudEventDAO interface, converting each CloudEvent to its
 * CloudEventRoom row form with CloudEvent.toRoom and back with CloudEvent.fromRoom. Writes convert
 * the whole request into a row array of the same length and hand it to the DAO in one call. Reads
 * map the DAO's row list one by one.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

import java.util.ArrayList;

public class CloudEventDAORoom implements ICloudEventDAO {

    ICloudEventDAORoom dao;

    public CloudEventDAORoom(VitalDatabase vitalDatabase) {
        dao = vitalDatabase.getCloudEventDAO();
    }

    private CloudEvent convertFromRoom(CloudEventRoom roomModel) {
        return CloudEvent.fromRoom(roomModel);
    }

    /**
     * Keeps the order of the DAO's list, so each query's ordering, such as ascending id, carries
     * through to the returned events; an empty list gives an empty list.
     */
    private List<CloudEvent> convertFromRoomList(List<CloudEventRoom> roomList) {
        List<CloudEvent> list = new ArrayList<>();
        for (CloudEventRoom roomModel : roomList) {
            list.add(convertFromRoom(roomModel));
        }
        return list;
    }

    private CloudEventRoom convertToRoom(CloudEvent cloudModel) {
        return CloudEvent.toRoom(cloudModel);
    }

    /**
     * Exceptions from conversion or the DAO are caught and logged, so the call returns normally
     * either way; insert and update do the same, whereas deleteAll, the queries and the counts
     * catch nothing.
     */
    @Override
    public void delete(CloudEvent... request) {
        try {
            CloudEventRoom[] roomList = new CloudEventRoom[request.length];
            for (int i = 0; i < request.length; i++) {
                roomList[i] = convertToRoom(request[i]);
            }
            dao.delete(roomList);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public void deleteAll() {
        dao.deleteAll();
    }

    @Override
    public void insert(CloudEvent... request) {
        try {
            CloudEventRoom[] roomList = new CloudEventRoom[request.length];
            for (int i = 0; i < request.length; i++) {
                roomList[i] = convertToRoom(request[i]);
            }
            dao.insert(roomList);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public List<CloudEvent> query(String sensorId) {
        List<CloudEventRoom> roomList = dao.query(sensorId);
        return convertFromRoomList(roomList);
    }

    /**
     * Reads through queryAllAscById, so events come back ordered by ascending id.
     */
    @Override
    public List<CloudEvent> queryAll() {
        List<CloudEventRoom> roomList = dao.queryAllAscById();
        return convertFromRoomList(roomList);
    }

    /**
     * Returns up to count events with the smallest ids; e.g. ids 3, 5 and 9 with count 2 give 3
     * then 5.
     */
    @Override
    public List<CloudEvent> queryOldestCount(int count) {
        List<CloudEventRoom> roomList = dao.queryOldestCount(count);
        return convertFromRoomList(roomList);
    }

    @Override
    public void update(CloudEvent... request) {
        try {
            CloudEventRoom[] roomList = new CloudEventRoom[request.length];
            for (int i = 0; i < request.length; i++) {
                roomList[i] = convertToRoom(request[i]);
            }
            dao.update(roomList);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }


    @Override
    public long getCount() {
        return dao.getCount();
    }

    @Override
    public long getCount(String sensorId) {
        return dao.getCount(sensorId);
    }
}
