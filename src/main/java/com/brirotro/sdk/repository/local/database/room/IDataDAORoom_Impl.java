/*
 * Stores and reads VitalDataRoom rows in the data table through a RoomDatabase. Writes go through
 * two adapters: an INSERT OR REPLACE that binds every column, and a DELETE that matches a row by
 * device id, model code and time rather than by id. Reads turn each cursor row back into a
 * VitalDataRoom, with BaseMapConverter turning the extras map into JSON text on the way in and
 * back into a map on the way out. Every query statement and cursor is released or closed in a
 * finally block, even when reading fails.
 */
package com.brirotro.sdk.repository.local.database.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.repository.local.database.convert.BaseMapConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the data table. The model is stored as its code and the values map as JSON.
 */
@SuppressWarnings("unchecked")
public final class IDataDAORoom_Impl implements IDataDAORoom {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VitalDataRoom> __insertionAdapterOfVitalDataRoom;

  private final EntityDeletionOrUpdateAdapter<VitalDataRoom> __deletionAdapterOfVitalDataRoom;

  /**
   * One converter instance, used both when binding extras on insert and when reading them in
   * queryOldestAll.
   */
  private final BaseMapConverter __baseMapConverter = new BaseMapConverter();

  public IDataDAORoom_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVitalDataRoom = new EntityInsertionAdapter<VitalDataRoom>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes with an existing key or unique index replaces that row instead of
        // failing, so inserting the same reading again overwrites it.
        return "INSERT OR REPLACE INTO `data` (`id`,`d_id`,`d_sn`,`d_name`,`model`,`time`,`extras`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VitalDataRoom value) {
        stmt.bindLong(1, value.id);
        // A null device id is stored as "", so getCount(null) does not find such rows but
        // getCount("") does.
        stmt.bindString(2, value.deviceID == null ? "" : value.deviceID);
        bindNullable(stmt, 3, value.deviceSN);
        bindNullable(stmt, 4, value.deviceName);
        // A null model is stored as the code of DeviceModel.Unknown; the delete adapter binds it
        // the same way, so a row written with a null model can be deleted with a null model.
        stmt.bindLong(5, value.deviceModel == null ? DeviceModel.Unknown.value : value.deviceModel.value);
        stmt.bindLong(6, value.time);
        // Null extras become SQL NULL, and queryOldestAll leaves extras unset for such rows.
        bindNullable(stmt, 7, value.extras == null ? null : __baseMapConverter.convertToDatabaseValue(value.extras));
      }
    };
    this.__deletionAdapterOfVitalDataRoom = new EntityDeletionOrUpdateAdapter<VitalDataRoom>(__db) {
      @Override
      public String createQuery() {
        // The id column plays no part in the match: every row with the same device id, model code
        // and time is deleted, and the same null-to-"" and null-to-Unknown rules as insert apply.
        return "DELETE FROM `data` WHERE `d_id` = ? AND `model` = ? AND `time` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VitalDataRoom value) {
        stmt.bindString(1, value.deviceID == null ? "" : value.deviceID);
        stmt.bindLong(2, value.deviceModel == null ? DeviceModel.Unknown.value : value.deviceModel.value);
        stmt.bindLong(3, value.time);
      }
    };
  }

  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Returns no classes, because this DAO creates and calls its converter itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final VitalDataRoom... data) {
    __db.assertNotSuspendingTransaction();
    // All rows of one call share one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVitalDataRoom.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VitalDataRoom... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per element; the count of deleted rows is ignored, and an element
      // that matches nothing is not an error.
      __deletionAdapterOfVitalDataRoom.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getCount() {
    return count(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM data", 0));
  }

  @Override
  public long getCount(final String deviceId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM data WHERE d_id = ?", 1);
    if (deviceId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceId);
    }
    return count(_statement);
  }

  private long count(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) yields one row, so the 0 fallback only applies if the cursor comes back empty.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<VitalDataRoom> queryOldestAll(final int count) {
    // Rows come back in ascending time; in SQLite a negative count means no limit, and 0 yields an
    // empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM data ORDER BY time ASC LIMIT ?", 1);
    _statement.bindLong(1, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _dId = CursorUtil.getColumnIndexOrThrow(_cursor, "d_id");
      final int _dSn = CursorUtil.getColumnIndexOrThrow(_cursor, "d_sn");
      final int _dName = CursorUtil.getColumnIndexOrThrow(_cursor, "d_name");
      final int _model = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _extras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
      // getCount is only a capacity hint for the list.
      final List<VitalDataRoom> _result = new ArrayList<VitalDataRoom>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VitalDataRoom _item = new VitalDataRoom();
        _item.id = _cursor.getLong(_id);
        _item.deviceID = _cursor.getString(_dId);
        _item.deviceSN = _cursor.isNull(_dSn) ? null : _cursor.getString(_dSn);
        _item.deviceName = _cursor.isNull(_dName) ? null : _cursor.getString(_dName);
        // The stored integer code is turned back into a DeviceModel here, the inverse of the
        // binding on insert.
        _item.deviceModel = DeviceModel.valueOf(_cursor.getInt(_model));
        _item.time = _cursor.getLong(_time);
        if (!_cursor.isNull(_extras)) {
          _item.extras = __baseMapConverter.convertToEntityProperty(_cursor.getString(_extras));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
