/*
 * Implements VitalDatabase on Room at schema version 6. Its open helper creates four tables (data,
 * device, log_event, cloud_event) and Room's master table. When an existing file is opened, the
 * helper checks each table's columns and indices against the expected layout. It passes create,
 * open and destructive-migration events on to registered callbacks. Each DAO is built lazily, once
 * per database instance, and cached in a volatile field. clearAllTables empties all four tables in
 * one transaction and then compacts the file.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VitalDatabase_Impl extends VitalDatabase {
  /**
   * Each field stays null until its getter first runs; volatile lets the getter's unlocked first
   * read see a DAO that another thread has fully built.
   */
  private volatile IDataDAORoom dataDAO;

  private volatile IDeviceDAORoom deviceDAO;

  private volatile ILogEventDAORoom logEventDAO;

  private volatile ICloudEventDAORoom cloudEventDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 6 is the schema version. When the file stores another version, RoomOpenHelper runs the
    // migrations from config, or uses dropAllTables and createAllTables if config allows
    // destructive migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The primary key is (d_id, model, time), so a device and model can hold one row per time.
        // `id` is an ordinary NOT NULL integer, not a rowid alias, so SQLite does not assign it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data` (`id` INTEGER NOT NULL, `d_id` TEXT NOT NULL, `d_sn` TEXT, `d_name` TEXT, `model` INTEGER NOT NULL, `time` INTEGER NOT NULL, `extras` TEXT, PRIMARY KEY(`d_id`, `model`, `time`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_d_id_model_time` ON `data` (`d_id`, `model`, `time`)");
        // This index is stricter than the primary key: rows ("A", model 1, time 1000) and ("A",
        // model 2, time 1000) have different primary keys, yet the second still fails here because
        // d_id and time repeat.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_data_d_id_time` ON `data` (`d_id`, `time`)");
        // Non-unique, so many devices may share one time value.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_time` ON `data` (`time`)");
        // Holds one row per (d_id, d_model) pair; a second insert with the same pair conflicts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER NOT NULL, `d_id` TEXT NOT NULL, `d_sn` TEXT, `d_name` TEXT, `d_model` INTEGER NOT NULL, `hw_v` TEXT, `fw_v` TEXT, `info` TEXT, PRIMARY KEY(`d_id`, `d_model`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_device_d_id_d_model` ON `device` (`d_id`, `d_model`)");
        // The key leaves out deviceID, so two events of the same type at the same timestamp
        // collide even when they come from different devices.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_event` (`timestamp` INTEGER NOT NULL, `deviceID` TEXT, `eventType` TEXT NOT NULL, `deviceName` TEXT, `commandType` TEXT, `cmdError` TEXT, `cmdMsg` TEXT, `leadStatus` INTEGER NOT NULL, `extras` TEXT, PRIMARY KEY(`timestamp`, `eventType`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_log_event_timestamp_eventType` ON `log_event` (`timestamp`, `eventType`)");
        // The only table whose key SQLite assigns; with AUTOINCREMENT, ids of deleted rows are not
        // reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cloud_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sensorId` TEXT, `type` TEXT, `event` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which must equal the first hash passed to
        // RoomOpenHelper below. On open, Room compares the two and refuses to use a file whose
        // stored hash differs.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0c1280854ce1e1d38d11785418c11f05')");
      }

      // Drops only the four entity tables; room_master_table survives. Callbacks learn of the data
      // loss through onDestructiveMigration after the drops.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `data`");
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `log_event`");
        db.execSQL("DROP TABLE IF EXISTS `cloud_event`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables has built the schema, so callbacks see empty tables that
      // already exist.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database handle and invalidation tracker are set up before callbacks run, so any
        // callback that queries or observes tables finds them ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS content-sync triggers before migrations run; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // Checks data, device, log_event and cloud_event in that order and returns at the first
      // table whose stored layout differs, so later tables go unchecked. A false result makes Room
      // fail the open or migration, with the message showing the expected and found layouts.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsData = new HashMap<String, TableInfo.Column>(7);
        // The fourth argument is the column's position in the primary key, with 0 meaning not part
        // of it. Here d_id is 1, model is 2 and time is 3, matching PRIMARY KEY(`d_id`, `model`,
        // `time`).
        _columnsData.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsData.put("d_id", new TableInfo.Column("d_id", "TEXT", true, 1, null, 1));
        _columnsData.put("d_sn", new TableInfo.Column("d_sn", "TEXT", false, 0, null, 1));
        _columnsData.put("d_name", new TableInfo.Column("d_name", "TEXT", false, 0, null, 1));
        _columnsData.put("model", new TableInfo.Column("model", "INTEGER", true, 2, null, 1));
        _columnsData.put("time", new TableInfo.Column("time", "INTEGER", true, 3, null, 1));
        _columnsData.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesData = new HashSet<TableInfo.Index>(3);
        // Name, uniqueness, columns and sort orders must all equal what createAllTables built, or
        // validation fails.
        _indicesData.add(new TableInfo.Index("index_data_d_id_model_time", true, Arrays.asList("d_id", "model", "time"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesData.add(new TableInfo.Index("index_data_d_id_time", true, Arrays.asList("d_id", "time"), Arrays.asList("ASC", "ASC")));
        _indicesData.add(new TableInfo.Index("index_data_time", false, Arrays.asList("time"), Arrays.asList("ASC")));
        final TableInfo _infoData = new TableInfo("data", _columnsData, _foreignKeysData, _indicesData);
        final TableInfo _existingData = TableInfo.read(db, "data");
        if (!_infoData.equals(_existingData)) {
          // The message names the entity class mapped to the table, which points to the class to
          // update when layouts differ.
          return new RoomOpenHelper.ValidationResult(false, "data(com.brirotro.sdk.repository.local.database.room.VitalDataRoom).\n"
                  + " Expected:\n" + _infoData + "\n"
                  + " Found:\n" + _existingData);
        }
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(8);
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsDevice.put("d_id", new TableInfo.Column("d_id", "TEXT", true, 1, null, 1));
        _columnsDevice.put("d_sn", new TableInfo.Column("d_sn", "TEXT", false, 0, null, 1));
        _columnsDevice.put("d_name", new TableInfo.Column("d_name", "TEXT", false, 0, null, 1));
        _columnsDevice.put("d_model", new TableInfo.Column("d_model", "INTEGER", true, 2, null, 1));
        _columnsDevice.put("hw_v", new TableInfo.Column("hw_v", "TEXT", false, 0, null, 1));
        _columnsDevice.put("fw_v", new TableInfo.Column("fw_v", "TEXT", false, 0, null, 1));
        _columnsDevice.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        _indicesDevice.add(new TableInfo.Index("index_device_d_id_d_model", true, Arrays.asList("d_id", "d_model"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(db, "device");
        if (!_infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "device(com.brirotro.sdk.repository.local.database.room.VitalDeviceRoom).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsLogEvent = new HashMap<String, TableInfo.Column>(9);
        // timestamp is key position 1 and eventType is 2, matching PRIMARY KEY(`timestamp`,
        // `eventType`).
        _columnsLogEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
        _columnsLogEvent.put("deviceID", new TableInfo.Column("deviceID", "TEXT", false, 0, null, 1));
        _columnsLogEvent.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 2, null, 1));
        _columnsLogEvent.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, 1));
        _columnsLogEvent.put("commandType", new TableInfo.Column("commandType", "TEXT", false, 0, null, 1));
        _columnsLogEvent.put("cmdError", new TableInfo.Column("cmdError", "TEXT", false, 0, null, 1));
        _columnsLogEvent.put("cmdMsg", new TableInfo.Column("cmdMsg", "TEXT", false, 0, null, 1));
        _columnsLogEvent.put("leadStatus", new TableInfo.Column("leadStatus", "INTEGER", true, 0, null, 1));
        _columnsLogEvent.put("extras", new TableInfo.Column("extras", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogEvent = new HashSet<TableInfo.Index>(1);
        _indicesLogEvent.add(new TableInfo.Index("index_log_event_timestamp_eventType", true, Arrays.asList("timestamp", "eventType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoLogEvent = new TableInfo("log_event", _columnsLogEvent, _foreignKeysLogEvent, _indicesLogEvent);
        final TableInfo _existingLogEvent = TableInfo.read(db, "log_event");
        if (!_infoLogEvent.equals(_existingLogEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "log_event(com.brirotro.sdk.repository.local.database.room.LogEvent).\n"
                  + " Expected:\n" + _infoLogEvent + "\n"
                  + " Found:\n" + _existingLogEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudEvent = new HashMap<String, TableInfo.Column>(4);
        // id is the sole key column; cloud_event has no indices, so its expected index set is
        // empty.
        _columnsCloudEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCloudEvent.put("sensorId", new TableInfo.Column("sensorId", "TEXT", false, 0, null, 1));
        _columnsCloudEvent.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsCloudEvent.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudEvent = new TableInfo("cloud_event", _columnsCloudEvent, _foreignKeysCloudEvent, _indicesCloudEvent);
        final TableInfo _existingCloudEvent = TableInfo.read(db, "cloud_event");
        if (!_infoCloudEvent.equals(_existingCloudEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "cloud_event(com.brirotro.sdk.repository.local.database.room.CloudEventRoom).\n"
                  + " Expected:\n" + _infoCloudEvent + "\n"
                  + " Found:\n" + _existingCloudEvent);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0c1280854ce1e1d38d11785418c11f05", "c5c04d14a1a4e57a13bc7a1cd4995f52");
    // The database file name and this callback go to the helper factory from config; a null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless config allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together. If one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back the whole set.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `data`");
      _db.execSQL("DELETE FROM `device`");
      _db.execSQL("DELETE FROM `log_event`");
      _db.execSQL("DELETE FROM `cloud_event`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after success or failure alike. The FULL checkpoint copies the write-ahead log into
      // the main file, and the cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When the caller's own transaction is still open
      // around this call, compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Watches the four entity tables for changes; empty maps because the schema has no FTS shadow
   * tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "data","device","log_event","cloud_event");
  }

  /**
   * No auto-migrations exist, so Room applies only the migrations supplied in config.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
      ) {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Lists the type converters each DAO implementation declares, so Room can check that the builder
   * supplied instances of each.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IDataDAORoom.class, IDataDAORoom_Impl.getRequiredConverters());
    _typeConvertersMap.put(IDeviceDAORoom.class, IDeviceDAORoom_Impl.getRequiredConverters());
    _typeConvertersMap.put(ILogEventDAORoom.class, ILogEventDAORoom_Impl.getRequiredConverters());
    _typeConvertersMap.put(ICloudEventDAORoom.class, ICloudEventDAORoom_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the fast path returns the cached DAO without a lock. Under the lock, a
   * re-check makes sure only one instance is built even when threads race. The other three getters
   * follow the same pattern.
   */
  @Override
  public IDataDAORoom getVitalDataDAO() {
    if (dataDAO != null) {
      return dataDAO;
    } else {
      synchronized(this) {
        if(dataDAO == null) {
          dataDAO = new IDataDAORoom_Impl(this);
        }
        return dataDAO;
      }
    }
  }

  @Override
  public IDeviceDAORoom getVitalDeviceDAO() {
    if (deviceDAO != null) {
      return deviceDAO;
    } else {
      synchronized(this) {
        if(deviceDAO == null) {
          deviceDAO = new IDeviceDAORoom_Impl(this);
        }
        return deviceDAO;
      }
    }
  }

  @Override
  public ILogEventDAORoom getLogEventDAO() {
    if (logEventDAO != null) {
      return logEventDAO;
    } else {
      synchronized(this) {
        if(logEventDAO == null) {
          logEventDAO = new ILogEventDAORoom_Impl(this);
        }
        return logEventDAO;
      }
    }
  }

  @Override
  public ICloudEventDAORoom getCloudEventDAO() {
    if (cloudEventDAO != null) {
      return cloudEventDAO;
    } else {
      synchronized(this) {
        if(cloudEventDAO == null) {
          cloudEventDAO = new ICloudEventDAORoom_Impl(this);
        }
        return cloudEventDAO;
      }
    }
  }
}
