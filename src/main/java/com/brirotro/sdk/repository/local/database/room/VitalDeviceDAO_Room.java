/*
 * Adapts the IDeviceDAO interface, which works with VitalDevice, to the Room DAO for the device
 * table. insert copies each device's getters into a new VitalDeviceRoom row and writes them all in
 * one call. query does the reverse, building a VitalDevice from each stored row through its
 * constructor.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.repository.local.database.IDeviceDAO;
import com.brirotro.sdk.repository.local.database.VitalDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored devices on the Room device table.
 */
public class VitalDeviceDAO_Room implements IDeviceDAO {
    private final IDeviceDAORoom dao;

    public VitalDeviceDAO_Room(VitalDatabase database) {
        dao = database.getVitalDeviceDAO();
    }

    @Override
    public void insert(VitalDevice... devices) {
        VitalDeviceRoom[] rows = new VitalDeviceRoom[devices.length];
        for (int i = 0; i < devices.length; i++) {
            VitalDevice d = devices[i];
            // The row's id stays 0; the table is keyed by device id and model, so id does not
            // decide which row gets replaced.
            VitalDeviceRoom row = new VitalDeviceRoom();
            row.deviceID = d.getDeviceID();
            row.deviceSN = d.getDeviceSN();
            row.deviceName = d.getDeviceName();
            // A null model here is stored as the Unknown code by the Room DAO.
            row.deviceModel = d.getDeviceModel();
            row.hwVersion = d.getHwVersion();
            row.fwVersion = d.getFwVersion();
            // The same map reference is handed to the row and turned into text only when the row
            // is bound.
            row.extras = d.getExtras();
            rows[i] = row;
        }
        dao.insert(rows);
    }

    @Override
    public List<VitalDevice> query(String deviceId) {
        List<VitalDevice> result = new ArrayList<>();
        for (VitalDeviceRoom row : dao.query(deviceId)) {
            // The constructor arguments are in the order id, serial number, name, model, hardware
            // version, firmware version, extras; the row's id column is not carried over.
            result.add(new VitalDevice(row.deviceID, row.deviceSN, row.deviceName, row.deviceModel,
                    row.hwVersion, row.fwVersion, row.extras));
        }
        return result;
    }
}
