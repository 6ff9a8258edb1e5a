package com.brirotro.sdk.repository.local.database;

import java.util.List;

/**
 * The stored devices and their info.
 */
public interface IDeviceDAO {
    void insert(VitalDevice... devices);

    List<VitalDevice> query(String deviceId);
}
