/*
 * Adapts the IDataDAO interface, which works with VitalData, to the Room DAO for the data table.
 * Each write converts its arguments to VitalDataRoom rows and passes them on in a single call.
 * Counts are passed through unchanged. queryOldestAll converts the returned rows back to VitalData
 * and keeps their order.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.repository.local.database.IDataDAO;
import com.brirotro.sdk.repository.local.database.VitalData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored vital data on the Room data table.
 */
public class VitalDataDAORoom implements IDataDAO {
    private final IDataDAORoom dao;

    public VitalDataDAORoom(VitalDatabase database) {
        // The Room DAO is fetched once from the database and used for the lifetime of this object.
        dao = database.getVitalDataDAO();
    }

    /**
     * Converts element by element and keeps the order; an empty argument gives an empty array.
     */
    private static VitalDataRoom[] toRoom(VitalData... data) {
        VitalDataRoom[] rows = new VitalDataRoom[data.length];
        for (int i = 0; i < data.length; i++) {
            rows[i] = new VitalDataRoom(data[i]);
        }
        return rows;
    }

    @Override
    public void insert(VitalData data) {
        // A single item travels as a one-element array, so it uses the same transactional path as
        // a batch.
        dao.insert(toRoom(data));
    }

    @Override
    public void insert(VitalData... data) {
        dao.insert(toRoom(data));
    }

    @Override
    public void delete(VitalData data) {
        // Deletion matches by device id, model and time, so the VitalData passed in only needs
        // those values to match a stored row.
        dao.delete(toRoom(data));
    }

    @Override
    public void delete(VitalData... data) {
        dao.delete(toRoom(data));
    }

    @Override
    public long getCount() {
        return dao.getCount();
    }

    @Override
    public long getCount(String deviceId) {
        return dao.getCount(deviceId);
    }

    @Override
    public List<VitalData> queryOldestAll(int count) {
        List<VitalData> result = new ArrayList<>();
        for (VitalDataRoom row : dao.queryOldestAll(count)) {
            result.add(new VitalData(row));
        }
        return result;
    }
}
