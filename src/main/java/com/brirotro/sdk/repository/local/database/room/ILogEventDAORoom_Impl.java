/*
 * Maps rows of the log_event table to LogEvent objects and back through a Room database,
 * implementing ILogEventDAORoom. Read methods take a pooled RoomSQLiteQuery, bind any arguments,
 * run it through DBUtil.query and copy each cursor row into a new LogEvent. They close the cursor
 * and release the statement in finally blocks. Write methods use adapters and a shared statement
 * built once in the constructor, and each call runs in its own transaction that is marked
 * successful only after every element succeeds. All members share the one RoomDatabase handle, and
 * each public method first asserts it is not running inside a suspending transaction.
 */
package com.brirotro.sdk.repository.local.database.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ILogEventDAORoom_Impl implements ILogEventDAORoom {

    // Database handle shared by every query, adapter and transaction in this class; set once in
    // the constructor and never replaced.
    private final RoomDatabase __db;

    // Writes LogEvent rows with INSERT OR REPLACE, so an insert whose key clashes with an existing
    // row overwrites that row instead of failing.
    private final EntityInsertionAdapter<LogEvent> __insertionAdapterOfLogEvent;

    // Deletes rows matched only by timestamp and eventType, the same pair the update statement
    // uses to pick its row.
    private final EntityDeletionOrUpdateAdapter<LogEvent> __deletionAdapterOfLogEvent;

    // Rewrites all nine columns of the row matched by the object's own timestamp and eventType;
    // under OR ABORT a constraint violation aborts the statement and throws.
    private final EntityDeletionOrUpdateAdapter<LogEvent> __updateAdapterOfLogEvent;

    // Compiled DELETE FROM log_event statement, reused across deleteAll calls through acquire and
    // release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    @Override
    public long getCount() {
        final String _sql = "SELECT COUNT(*) FROM log_event";
        // Takes a statement from Room's pool with zero bind arguments; it has to go back through
        // release, which the finally block does even when reading the cursor throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Rejects a blocking call made from inside a suspending transaction before any query work
        // starts.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) always yields exactly one row, so the 0 branch only covers a cursor that
            // unexpectedly comes back empty.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Cursor is closed and the pooled statement released on every path, including a throw
            // from moveToFirst or getLong, so neither leaks.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns up to rowNum rows with the smallest timestamps, earliest first: with 10 rows stored
    // and rowNum 3, the three oldest come back in ascending order, and rowNum 0 gives an empty
    // list. Rows sharing a timestamp have no order fixed by this query.
    @Override
    public List<LogEvent> queryOldestCount(int rowNum) {
        final String _sql = "SELECT * FROM log_event ORDER BY timestamp ASC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // rowNum fills the LIMIT placeholder as a long; SQLite treats a negative LIMIT as no
        // limit, so -1 returns every row in ascending time order.
        _statement.bindLong(_argIndex, rowNum);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, and reused for every
            // row; a column missing from the result makes the lookup throw instead of reading the
            // wrong field.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceID");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
            final int _cursorIndexOfCmdError = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdError");
            final int _cursorIndexOfCmdMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdMsg");
            final int _cursorIndexOfLeadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "leadStatus");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            // The list is presized to the cursor's row count, which the LIMIT already caps at
            // rowNum.
            final List<LogEvent> _result = new ArrayList<LogEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEvent _item;
                _item = new LogEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // Each text column is copied only when it is not SQL NULL, so a NULL stored by the
                // adapters comes back as a null field on the object.
                if (_cursor.isNull(_cursorIndexOfDeviceID)) {
                    _item.deviceID = null;
                } else {
                    _item.deviceID = _cursor.getString(_cursorIndexOfDeviceID);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.eventType = null;
                } else {
                    _item.eventType = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _item.commandType = null;
                } else {
                    _item.commandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                if (_cursor.isNull(_cursorIndexOfCmdError)) {
                    _item.cmdError = null;
                } else {
                    _item.cmdError = _cursor.getString(_cursorIndexOfCmdError);
                }
                if (_cursor.isNull(_cursorIndexOfCmdMsg)) {
                    _item.cmdMsg = null;
                } else {
                    _item.cmdMsg = _cursor.getString(_cursorIndexOfCmdMsg);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeadStatus);
                // leadStatus is stored as an integer: 0 reads back as false and any other value as
                // true, matching the 1 or 0 that the insert and update adapters write.
                _item.leadStatus = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _item.extras = null;
                } else {
                    _item.extras = _cursor.getString(_cursorIndexOfExtras);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the rows whose deviceName column equals the argument. A null argument binds NULL, and
    // "= NULL" never matches in SQL, so the result is then always 0.
    @Override
    public long getCount(String deviceName) {
        final String _sql = "SELECT COUNT(*) FROM log_event where deviceName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns up to rowNum of the oldest rows for one deviceName, ascending by timestamp: with
    // names A, B, A, A at times 1 to 4 and rowNum 2, it returns the A rows at times 1 and 3. A
    // null deviceName binds NULL here too and so returns an empty list.
    @Override
    public List<LogEvent> queryOldestCount(String deviceName, int rowNum) {
        final String _sql = "SELECT * FROM log_event where deviceName =? ORDER BY timestamp ASC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (deviceName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceName);
        }
        // The device name fills placeholder 1 and the limit fills placeholder 2, in the order they
        // appear in the SQL text.
        _argIndex = 2;
        _statement.bindLong(_argIndex, rowNum);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same name-based column lookup and per-row mapping as the unfiltered oldest query, so
            // a schema change must be made in every read method alike.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceID");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
            final int _cursorIndexOfCmdError = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdError");
            final int _cursorIndexOfCmdMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdMsg");
            final int _cursorIndexOfLeadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "leadStatus");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            // Capacity comes from the filtered and limited row count, at most rowNum.
            final List<LogEvent> _result = new ArrayList<LogEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEvent _item;
                _item = new LogEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfDeviceID)) {
                    _item.deviceID = null;
                } else {
                    _item.deviceID = _cursor.getString(_cursorIndexOfDeviceID);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.eventType = null;
                } else {
                    _item.eventType = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _item.commandType = null;
                } else {
                    _item.commandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                if (_cursor.isNull(_cursorIndexOfCmdError)) {
                    _item.cmdError = null;
                } else {
                    _item.cmdError = _cursor.getString(_cursorIndexOfCmdError);
                }
                if (_cursor.isNull(_cursorIndexOfCmdMsg)) {
                    _item.cmdMsg = null;
                } else {
                    _item.cmdMsg = _cursor.getString(_cursorIndexOfCmdMsg);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeadStatus);
                // Same nonzero-means-true rule for leadStatus as in the other read methods.
                _item.leadStatus = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _item.extras = null;
                } else {
                    _item.extras = _cursor.getString(_cursorIndexOfExtras);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Builds the insert, delete, update and delete-all statements once against the given database;
    // each adapter's bind numbers its arguments to match the placeholders of its own createQuery
    // text.
    public ILogEventDAORoom_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLogEvent = new EntityInsertionAdapter<LogEvent>(__db) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `log_event` (`timestamp`,`deviceID`,`eventType`,`deviceName`,`commandType`,`cmdError`,`cmdMsg`,`leadStatus`,`extras`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEvent value) {
                // Arguments 1 to 9 follow the column list of the INSERT text; changing one without
                // the other would store values in the wrong columns.
                stmt.bindLong(1, value.timestamp);
                if (value.deviceID == null) {
                    // Null fields are bound as SQL NULL so they read back as null through the
                    // query methods' isNull checks.
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.deviceID);
                }
                if (value.eventType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.eventType);
                }
                if (value.deviceName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.deviceName);
                }
                if (value.commandType == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.commandType);
                }
                if (value.cmdError == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cmdError);
                }
                if (value.cmdMsg == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.cmdMsg);
                }
                final int _tmp;
                // leadStatus is written as 1 or 0, since SQLite has no boolean column type.
                _tmp = value.leadStatus ? 1 : 0;
                stmt.bindLong(8, _tmp);
                if (value.extras == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.extras);
                }
            }
        };
        this.__deletionAdapterOfLogEvent = new EntityDeletionOrUpdateAdapter<LogEvent>(__db) {

            @Override
            public String createQuery() {
                return "DELETE FROM `log_event` WHERE `timestamp` = ? AND `eventType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEvent value) {
                // Only timestamp and eventType are bound; the object's other fields play no part
                // in choosing the row. A null eventType binds NULL, which "= ?" never matches, so
                // no row is deleted.
                stmt.bindLong(1, value.timestamp);
                if (value.eventType == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.eventType);
                }
            }
        };
        this.__updateAdapterOfLogEvent = new EntityDeletionOrUpdateAdapter<LogEvent>(__db) {

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `log_event` SET `timestamp` = ?,`deviceID` = ?,`eventType` = ?,`deviceName` = ?,`commandType` = ?,`cmdError` = ?,`cmdMsg` = ?,`leadStatus` = ?,`extras` = ? WHERE `timestamp` = ? AND `eventType` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LogEvent value) {
                // Arguments 1 to 9 carry the new values in SET order; 10 and 11 repeat timestamp
                // and eventType for the WHERE clause.
                stmt.bindLong(1, value.timestamp);
                if (value.deviceID == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.deviceID);
                }
                if (value.eventType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.eventType);
                }
                if (value.deviceName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.deviceName);
                }
                if (value.commandType == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.commandType);
                }
                if (value.cmdError == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.cmdError);
                }
                if (value.cmdMsg == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.cmdMsg);
                }
                final int _tmp;
                _tmp = value.leadStatus ? 1 : 0;
                stmt.bindLong(8, _tmp);
                if (value.extras == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.extras);
                }
                // The WHERE key is read from the same object as the new values, so the update
                // targets the row already holding this timestamp and eventType; if the object's
                // key fields no longer match a stored row, nothing changes.
                stmt.bindLong(10, value.timestamp);
                if (value.eventType == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.eventType);
                }
            }
        };
        // Shared delete-all statement; acquire hands out one compiled copy and release returns it
        // for the next deleteAll call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {

            @Override
            public String createQuery() {
                final String _query = "DELETE FROM log_event";
                return _query;
            }
        };
    }

    // No type converters are needed because every column maps to a long, a String or a boolean
    // handled directly in the bind and read code.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Deletes each given event inside one transaction; if any delete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the deletes already run,
    // so either all take effect or none. An empty array commits a transaction with no changes.
    @Override
    public void delete(LogEvent... logEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the bound DELETE once per element; an element whose key matches no row removes
            // nothing and raises no error.
            __deletionAdapterOfLogEvent.handleMultiple(logEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released only after it ends,
        // in the finally block, so it goes back even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row with one statement; the affected-row count it returns is
            // discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Inserts all given events in one transaction, replacing any stored row with the same key; a
    // failure on any element skips setTransactionSuccessful, so the whole batch is rolled back.
    @Override
    public void insert(LogEvent... logEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLogEvent.insert(logEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns every row with no ORDER BY, so the order is whatever SQLite yields and should not be
    // relied on; queryAllAscByTime gives a fixed order.
    @Override
    public List<LogEvent> queryAll() {
        final String _sql = "SELECT * FROM log_event";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceID");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
            final int _cursorIndexOfCmdError = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdError");
            final int _cursorIndexOfCmdMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdMsg");
            final int _cursorIndexOfLeadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "leadStatus");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            // Presized to the full table size, since no LIMIT applies here.
            final List<LogEvent> _result = new ArrayList<LogEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEvent _item;
                _item = new LogEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfDeviceID)) {
                    _item.deviceID = null;
                } else {
                    _item.deviceID = _cursor.getString(_cursorIndexOfDeviceID);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.eventType = null;
                } else {
                    _item.eventType = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _item.commandType = null;
                } else {
                    _item.commandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                if (_cursor.isNull(_cursorIndexOfCmdError)) {
                    _item.cmdError = null;
                } else {
                    _item.cmdError = _cursor.getString(_cursorIndexOfCmdError);
                }
                if (_cursor.isNull(_cursorIndexOfCmdMsg)) {
                    _item.cmdMsg = null;
                } else {
                    _item.cmdMsg = _cursor.getString(_cursorIndexOfCmdMsg);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeadStatus);
                // Nonzero leadStatus reads as true, 0 as false.
                _item.leadStatus = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _item.extras = null;
                } else {
                    _item.extras = _cursor.getString(_cursorIndexOfExtras);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every row sorted by timestamp from oldest to newest; on an empty table the result is
    // an empty list, not null.
    @Override
    public List<LogEvent> queryAllAscByTime() {
        final String _sql = "SELECT * FROM log_event ORDER BY timestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceID");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
            final int _cursorIndexOfCmdError = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdError");
            final int _cursorIndexOfCmdMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdMsg");
            final int _cursorIndexOfLeadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "leadStatus");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            final List<LogEvent> _result = new ArrayList<LogEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEvent _item;
                _item = new LogEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfDeviceID)) {
                    _item.deviceID = null;
                } else {
                    _item.deviceID = _cursor.getString(_cursorIndexOfDeviceID);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.eventType = null;
                } else {
                    _item.eventType = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _item.commandType = null;
                } else {
                    _item.commandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                if (_cursor.isNull(_cursorIndexOfCmdError)) {
                    _item.cmdError = null;
                } else {
                    _item.cmdError = _cursor.getString(_cursorIndexOfCmdError);
                }
                if (_cursor.isNull(_cursorIndexOfCmdMsg)) {
                    _item.cmdMsg = null;
                } else {
                    _item.cmdMsg = _cursor.getString(_cursorIndexOfCmdMsg);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeadStatus);
                _item.leadStatus = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _item.extras = null;
                } else {
                    _item.extras = _cursor.getString(_cursorIndexOfExtras);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Mirrors queryOldestCount with DESC ordering: with timestamps 5, 9 and 2 and rowNum 2, it
    // returns the rows at 9 then 5.
    @Override
    public List<LogEvent> queryLatestCount(int rowNum) {
        final String _sql = "SELECT * FROM log_event ORDER BY timestamp DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rowNum);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same column lookup and row mapping as the other read methods, so all of them must
            // change together when a column is added.
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDeviceID = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceID");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "commandType");
            final int _cursorIndexOfCmdError = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdError");
            final int _cursorIndexOfCmdMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "cmdMsg");
            final int _cursorIndexOfLeadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "leadStatus");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            final List<LogEvent> _result = new ArrayList<LogEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LogEvent _item;
                _item = new LogEvent();
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfDeviceID)) {
                    _item.deviceID = null;
                } else {
                    _item.deviceID = _cursor.getString(_cursorIndexOfDeviceID);
                }
                if (_cursor.isNull(_cursorIndexOfEventType)) {
                    _item.eventType = null;
                } else {
                    _item.eventType = _cursor.getString(_cursorIndexOfEventType);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _item.commandType = null;
                } else {
                    _item.commandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                if (_cursor.isNull(_cursorIndexOfCmdError)) {
                    _item.cmdError = null;
                } else {
                    _item.cmdError = _cursor.getString(_cursorIndexOfCmdError);
                }
                if (_cursor.isNull(_cursorIndexOfCmdMsg)) {
                    _item.cmdMsg = null;
                } else {
                    _item.cmdMsg = _cursor.getString(_cursorIndexOfCmdMsg);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfLeadStatus);
                _item.leadStatus = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfExtras)) {
                    _item.extras = null;
                } else {
                    _item.extras = _cursor.getString(_cursorIndexOfExtras);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Updates each event by its timestamp and eventType inside one transaction; an OR ABORT
    // constraint failure throws out of handleMultiple, skips setTransactionSuccessful and rolls
    // back the earlier updates of the same call.
    @Override
    public void update(LogEvent... logEvents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element runs the UPDATE once; an element whose key matches no stored row
            // updates nothing and does not fail.
            __updateAdapterOfLogEvent.handleMultiple(logEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
