/*
 * Implements the cloud_event DAO on top of Room's statement helpers. Three entity adapters hold
 * the INSERT, DELETE and UPDATE statements and bind a CloudEventRoom's id, sensorId, type and
 * event to them, and a shared statement holds the delete of every row. Each write runs inside a
 * transaction on the single RoomDatabase, so a batch of entities commits together or is rolled
 * back when any statement throws. Each read acquires a pooled query, binds its argument, walks the
 * cursor into new CloudEventRoom objects, then closes the cursor and releases the query in a
 * finally block.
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

@SuppressWarnings("unchecked")
public final class ICloudEventDAORoom_Impl implements ICloudEventDAORoom {
  /**
   * The database every adapter and query runs on; its transaction calls bracket each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CloudEventRoom> __insertionAdapterOfCloudEventRoom;

  /**
   * Deletes by id only; the other fields of a passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEventRoom> __deletionAdapterOfCloudEventRoom;

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<CloudEventRoom> __updateAdapterOfCloudEventRoom;

  /**
   * One DELETE statement reused across deleteAll calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ICloudEventDAORoom_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudEventRoom = new EntityInsertionAdapter<CloudEventRoom>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0, so the table's own key rule applies to
        // new entities. OR REPLACE replaces a row that conflicts on a unique column rather than
        // failing the insert.
        return "INSERT OR REPLACE INTO `cloud_event` (`id`,`sensorId`,`type`,`event`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final CloudEventRoom value) {
        // Placeholder order follows the column list, 1 id, 2 sensorId, 3 type, 4 event. A null
        // string is bound with bindNull because bindString rejects null.
        stmt.bindLong(1, value.id);
        if (value.sensorId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sensorId);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.event == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.event);
        }
      }
    };
    this.__deletionAdapterOfCloudEventRoom = new EntityDeletionOrUpdateAdapter<CloudEventRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `cloud_event` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final CloudEventRoom value) {
        // A row is removed when its id matches, whatever the other fields hold; an id with no row
        // deletes nothing.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfCloudEventRoom = new EntityDeletionOrUpdateAdapter<CloudEventRoom>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw. That exception skips
        // setTransactionSuccessful in update, so the whole batch is rolled back.
        return "UPDATE OR ABORT `cloud_event` SET `id` = ?,`sensorId` = ?,`type` = ?,`event` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final CloudEventRoom value) {
        stmt.bindLong(1, value.id);
        if (value.sensorId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sensorId);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.event == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.event);
        }
        // The fifth placeholder is the WHERE id, bound to the same value as the first, so the key
        // itself never changes.
        stmt.bindLong(5, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of cloud_event is removed.
        final String _query = "DELETE FROM cloud_event";
        return _query;
      }
    };
  }

  /**
   * Reports that no type converters are needed, since all four columns map directly to long or
   * String fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * handleMultiple runs the DELETE once per entity. setTransactionSuccessful is reached only if
   * none threw, so endTransaction commits all of them or rolls all of them back.
   */
  @Override
  public void delete(final CloudEventRoom... cloudEventRoom) {
    // Room's guard that throws if this thread is inside a suspending transaction; every method
    // here runs it before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCloudEventRoom.handleMultiple(cloudEventRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after the transaction
    // ends in the finally block, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insert(final CloudEventRoom... cloudEventRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the INSERT OR REPLACE once per element; an empty array writes nothing but still opens
      // and commits a transaction.
      __insertionAdapterOfCloudEventRoom.insert(cloudEventRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CloudEventRoom> query(final String sensorId) {
    // A null sensorId binds SQL NULL, and sensorId = NULL is never true in SQL, so that case
    // returns an empty list.
    final String _sql = "SELECT * FROM cloud_event WHERE sensorId = ?";
    // acquire takes the SQL and its placeholder count, here 1, and can return a pooled instance,
    // which is why release must run in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sensorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sensorId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop and throw if a column is absent from the
      // result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      // Sized to the cursor's row count so the list does not grow while filling.
      final List<CloudEventRoom> _result = new ArrayList<CloudEventRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEventRoom _item;
        _item = new CloudEventRoom();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // The text columns are checked with isNull first so that SQL NULL stays a Java null.
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _item.sensorId = null;
        } else {
          _item.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _item.event = null;
        } else {
          _item.event = _cursor.getString(_cursorIndexOfEvent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CloudEventRoom> queryAll() {
    // No ORDER BY, so rows come in whatever order SQLite returns; queryAllAscById is the sorted
    // form.
    final String _sql = "SELECT * FROM cloud_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final List<CloudEventRoom> _result = new ArrayList<CloudEventRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEventRoom _item;
        _item = new CloudEventRoom();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _item.sensorId = null;
        } else {
          _item.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _item.event = null;
        } else {
          _item.event = _cursor.getString(_cursorIndexOfEvent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CloudEventRoom> queryAllAscById() {
    final String _sql = "SELECT * FROM cloud_event ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final List<CloudEventRoom> _result = new ArrayList<CloudEventRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEventRoom _item;
        _item = new CloudEventRoom();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _item.sensorId = null;
        } else {
          _item.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _item.event = null;
        } else {
          _item.event = _cursor.getString(_cursorIndexOfEvent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CloudEventRoom> queryLatestCount(final int count) {
    // Highest ids first; e.g. ids 1 to 5 with count 2 return 5 then 4. SQLite treats a negative
    // LIMIT as no limit, so a negative count returns every row.
    final String _sql = "SELECT * FROM cloud_event ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final List<CloudEventRoom> _result = new ArrayList<CloudEventRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEventRoom _item;
        _item = new CloudEventRoom();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _item.sensorId = null;
        } else {
          _item.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _item.event = null;
        } else {
          _item.event = _cursor.getString(_cursorIndexOfEvent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CloudEventRoom> queryOldestCount(final int count) {
    // Lowest ids first; e.g. ids 1 to 5 with count 2 return 1 then 2, and count 0 returns an empty
    // list.
    final String _sql = "SELECT * FROM cloud_event ORDER BY id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final List<CloudEventRoom> _result = new ArrayList<CloudEventRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CloudEventRoom _item;
        _item = new CloudEventRoom();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSensorId)) {
          _item.sensorId = null;
        } else {
          _item.sensorId = _cursor.getString(_cursorIndexOfSensorId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _item.event = null;
        } else {
          _item.event = _cursor.getString(_cursorIndexOfEvent);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final CloudEventRoom... cloudEventRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity runs the UPDATE once; an entity whose id matches no row changes nothing and
      // raises no error.
      __updateAdapterOfCloudEventRoom.handleMultiple(cloudEventRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getCount() {
    final String _sql = "SELECT COUNT(*) FROM cloud_event";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row; the 0 branch only covers a cursor with no row.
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

  @Override
  public long getCount(final String sensorId) {
    // Counts rows for a single sensor; as in query, a null sensorId matches nothing and gives 0.
    final String _sql = "SELECT COUNT(*) FROM cloud_event where sensorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sensorId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sensorId);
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
}
