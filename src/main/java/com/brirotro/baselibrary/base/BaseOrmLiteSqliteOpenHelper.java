package com.brirotro.baselibrary.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Base of the app's ORMLite database helpers (DbManager): one SQLite file, DAOs by class.
 */
public abstract class BaseOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public BaseOrmLiteSqliteOpenHelper(Context context, String databaseName,
                                       SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }
}
