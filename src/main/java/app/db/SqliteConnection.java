/*
 * DbConnection backed directly by an Android SQLiteDatabase; every method forwards to the matching
 * database call without extra state.
 */
package app.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SqliteConnection implements DbConnection {
    private final SQLiteDatabase database;

    public SqliteConnection(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public DbStatement compileStatement(String sql) {
        // Each call compiles a new native statement; callers must close the returned wrapper to
        // release it.
        return new SqliteStatementWrapper(this.database.compileStatement(sql));
    }

    @Override
    public void execSql(String sql) throws SQLException {
        database.execSQL(sql);
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs);
    }

    @Override
    public Object getHandle() {
        return database;
    }

    @Override
    public boolean isLocked() {
        // True only if the calling thread holds the lock; another thread's lock does not count.
        return database.isDbLockedByCurrentThread();
    }

    @Override
    public void beginTransaction() {
        // Usual order is begin, do work, setTransactionSuccessful, then endTransaction in a
        // finally block. Ending without the success mark rolls the work back.
        database.beginTransaction();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }
}
