/*
 * Opens the app's SQLite database through ORMLite and keeps its tables in step with the model
 * classes. getInstance lazily builds one shared helper from the application context. onCreate
 * builds all eight tables for a fresh install, and onUpgrade runs, in order, every step whose
 * version is above the stored one. Several of those steps drop and recreate a table, which
 * discards that table's rows.
 */
package com.brirotro.zalnolia.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.brirotro.baselibrary.base.BaseOrmLiteSqliteOpenHelper;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.DevicePassword;
import com.brirotro.zalnolia.model.Memo;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;

import java.sql.SQLException;

/**
 * One SQLite helper for the whole app, using file ZalnoLia.db at schema version 9.
 */
public class DbManager extends BaseOrmLiteSqliteOpenHelper {
    /**
     * volatile so that a helper published by the double-checked block is seen fully built by other
     * threads.
     */
    private static volatile DbManager instance;

    /**
     * Keeps the application context so the shared helper never holds an Activity; once the
     * instance exists, later calls ignore their context argument.
     */
    public synchronized static BaseOrmLiteSqliteOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DbManager(Context context) {
        // SQLiteOpenHelper compares this version 9 with the stored version to choose between
        // onCreate and onUpgrade, so raising it needs a matching new block in onUpgrade.
        super(context, "ZalnoLia.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // One try covers all eight tables, so a failure on one table skips every table after it,
        // and the error is only printed.
        try {
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Memo.class);
            TableUtils.createTable(connectionSource, Temperature.class);
            TableUtils.createTable(connectionSource, TemperatureDayStatistics.class);
            TableUtils.createTable(connectionSource, DeviceOperation.class);
            TableUtils.createTable(connectionSource, MemoModel.class);
            TableUtils.createTable(connectionSource, DevicePassword.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The blocks are separate ifs, not else-ifs, so steps accumulate: upgrading from version 5
        // skips the first three blocks (there is no step for 5) and then runs the <6, <7, <8 and
        // <9 steps in that order. Each block has its own try, so one failing step does not stop
        // the later ones.
        if (oldVersion < 2) {
            try {
                TableUtils.createTable(connectionSource, DeviceOperation.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                // dropTable with ignoreErrors true tolerates a missing table. The recreated table
                // follows the current Temperature definition, and all old readings are lost.
                TableUtils.dropTable(connectionSource, Temperature.class, true);
                TableUtils.createTable(connectionSource, Temperature.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                TableUtils.dropTable(connectionSource, Profile.class, true);
                TableUtils.createTable(connectionSource, Profile.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 6) {
            try {
                TableUtils.dropTable(connectionSource, MemoModel.class, true);
                TableUtils.createTable(connectionSource, MemoModel.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 7) {
            try {
                TableUtils.createTable(connectionSource, DevicePassword.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 8) {
            try {
                TableUtils.dropTable(connectionSource, Account.class, true);
                TableUtils.createTable(connectionSource, Account.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Adds the two location columns in place instead of recreating the table, so existing
        // readings survive. VARCHAR matches the String fields latitudeNew and longitudeNew.
        if (oldVersion < 9) {
            try {
                Dao dao = getDao(Temperature.class);
                dao.executeRaw("ALTER TABLE `Temperature` ADD COLUMN latitudeNew VARCHAR;");
                dao.executeRaw("ALTER TABLE `Temperature` ADD COLUMN longitudeNew VARCHAR;");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }
}
