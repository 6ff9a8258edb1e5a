/*
 * Stores and reads VitalDeviceRoom rows in the device table through a RoomDatabase. insert writes
 * every column with INSERT OR REPLACE inside one transaction. query selects the rows of one device
 * id and rebuilds each one from the cursor. The model is kept as its integer code, and the extras
 * map as text produced and parsed by DeviceMapConverter's static methods.
 */
package com.brirotro.sdk.repository.local.database.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brirotro.sdk.model.DeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the device table. The model is stored as its code and the info map as JSON.
 */
@SuppressWarnings("unchecked")
public final class IDeviceDAORoom_Impl implements IDeviceDAORoom {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<VitalDeviceRoom> __insertionAdapterOfVitalDeviceRoom;

  public IDeviceDAORoom_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVitalDeviceRoom = new EntityInsertionAdapter<VitalDeviceRoom>(__db) {
      @Override
      public String createQuery() {
        // The entity's primary key is d_id plus d_model, so inserting a device with the same id
        // and model replaces the stored row, including its info.
        return "INSERT OR REPLACE INTO `device` (`id`,`d_id`,`d_sn`,`d_name`,`d_model`,`hw_v`,`fw_v`,`info`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VitalDeviceRoom value) {
        stmt.bindLong(1, value.id);
        // A null id is stored as "", which is also the entity's default, so such a device can only
        // be found again with query("").
        stmt.bindString(2, value.deviceID == null ? "" : value.deviceID);
        bindNullable(stmt, 3, value.deviceSN);
        bindNullable(stmt, 4, value.deviceName);
        // A null model is stored as the code of DeviceModel.Unknown.
        stmt.bindLong(5, value.deviceModel == null ? DeviceModel.Unknown.value : value.deviceModel.value);
        bindNullable(stmt, 6, value.hwVersion);
        bindNullable(stmt, 7, value.fwVersion);
        // Null extras are stored as SQL NULL, and query reads such a row back with extras null.
        bindNullable(stmt, 8, value.extras == null ? null : DeviceMapConverter.convertToDatabaseValue(value.extras));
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
   * Returns no classes, because the map conversion is done by direct static calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final VitalDeviceRoom... devices) {
    __db.assertNotSuspendingTransaction();
    // Each call is one transaction: a failure on any device rolls back the devices already written
    // in that call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVitalDeviceRoom.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VitalDeviceRoom> query(final String deviceId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM device WHERE d_id = ?", 1);
    // In SQL, d_id = NULL is never true, so a null id returns an empty list rather than the rows
    // stored with "".
    if (deviceId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _dId = CursorUtil.getColumnIndexOrThrow(_cursor, "d_id");
      final int _dSn = CursorUtil.getColumnIndexOrThrow(_cursor, "d_sn");
      final int _dName = CursorUtil.getColumnIndexOrThrow(_cursor, "d_name");
      final int _model = CursorUtil.getColumnIndexOrThrow(_cursor, "d_model");
      final int _hw = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_v");
      final int _fw = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_v");
      final int _info = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      // The list holds one entry per stored model of the device, in the order SQLite returns them.
      final List<VitalDeviceRoom> _result = new ArrayList<VitalDeviceRoom>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VitalDeviceRoom _item = new VitalDeviceRoom();
        _item.id = _cursor.getLong(_id);
        _item.deviceID = _cursor.getString(_dId);
        _item.deviceSN = _cursor.isNull(_dSn) ? null : _cursor.getString(_dSn);
        _item.deviceName = _cursor.isNull(_dName) ? null : _cursor.getString(_dName);
        // The stored model code is turned back into a DeviceModel, the inverse of the binding in
        // insert.
        _item.deviceModel = DeviceModel.valueOf(_cursor.getInt(_model));
        _item.hwVersion = _cursor.isNull(_hw) ? null : _cursor.getString(_hw);
        _item.fwVersion = _cursor.isNull(_fw) ? null : _cursor.getString(_fw);
        _item.extras = _cursor.isNull(_info) ? null : DeviceMapConverter.convertToEntityProperty(_cursor.getString(_info));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
