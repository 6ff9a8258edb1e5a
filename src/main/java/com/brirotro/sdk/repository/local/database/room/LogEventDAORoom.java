/*
 * Forwards every ILogEventDAORoom call to the DAO obtained from a VitalDatabase in the
 * constructor. delete, insert and update catch any exception and only log it through LogUtils.d,
 * while the counts, queries and deleteAll let exceptions reach the caller.
 */
package com.brirotro.sdk.repository.local.database.room;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.util.List;

public class LogEventDAORoom implements ILogEventDAORoom {

    /**
     * Underlying DAO, set once in the constructor; every method here calls through it.
     */
    ILogEventDAORoom dao;

    @Override
    public long getCount() {
        return dao.getCount();
    }

    @Override
    public List<LogEvent> queryOldestCount(int rowNum) {
        return dao.queryOldestCount(rowNum);
    }

    @Override
    public long getCount(String deviceName) {
        return dao.getCount(deviceName);
    }

    @Override
    public List<LogEvent> queryOldestCount(String deviceName, int rowNum) {
        return dao.queryOldestCount(deviceName,rowNum);
    }

    public LogEventDAORoom(VitalDatabase db) {
        dao = db.getLogEventDAO();
    }

    @Override
    public void delete(LogEvent... t) {
        // The exception is logged and dropped, so the caller cannot tell a failed delete from one
        // that succeeded.
        try {
            dao.delete(t);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public void deleteAll() {
        // Unlike delete, insert and update, exceptions from deleteAll are not caught here.
        dao.deleteAll();
    }

    @Override
    public void insert(LogEvent... insertable) {
        try {
            dao.insert(insertable);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }

    @Override
    public List<LogEvent> queryAll() {
        return dao.queryAll();
    }

    @Override
    public List<LogEvent> queryAllAscByTime() {
        return dao.queryAllAscByTime();
    }

    @Override
    public List<LogEvent> queryLatestCount(int rowCount) {
        return dao.queryLatestCount(rowCount);
    }

    @Override
    public void update(LogEvent... t) {
        try {
            dao.update(t);
        } catch (Exception e) {
            LogUtils.d(e);
        }
    }
}
