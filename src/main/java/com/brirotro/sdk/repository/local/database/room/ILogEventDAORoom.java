/*
 * Declares the operations on the log_event table of LogEvent rows: counts for all rows or for one
 * device name, queries limited to a row count, queries of every row, and insert, update, delete
 * and delete-all.
 */
package com.brirotro.sdk.repository.local.database.room;

import java.util.List;

/**
 * Room DAO of the log_event table (implemented by ILogEventDAORoom_Impl).
 */
public interface ILogEventDAORoom {
    long getCount();

    long getCount(String deviceName);

    List<LogEvent> queryOldestCount(int rowNum);

    List<LogEvent> queryOldestCount(String deviceName, int rowNum);

    void delete(LogEvent... logEvents);

    void deleteAll();

    void insert(LogEvent... logEvents);

    List<LogEvent> queryAll();

    List<LogEvent> queryAllAscByTime();

    List<LogEvent> queryLatestCount(int rowNum);

    void update(LogEvent... logEvents);
}
