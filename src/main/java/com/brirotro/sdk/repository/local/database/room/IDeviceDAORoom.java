package com.brirotro.sdk.repository.local.database.room;

import java.util.List;

/**
 * Room DAO of the device table (implemented by IDeviceDAORoom_Impl).
 */
public interface IDeviceDAORoom {
    void insert(VitalDeviceRoom... devices);

    List<VitalDeviceRoom> query(String deviceId);
}
