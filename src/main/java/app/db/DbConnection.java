/*
 * Storage-neutral view of a database connection: statement compilation, raw SQL, a lock check and
 * transaction control. SqliteConnection backs it with an Android SQLiteDatabase.
 */
package app.db;

import android.database.SQLException;

public interface DbConnection {

    DbStatement compileStatement(String sql);

    void execSql(String sql) throws SQLException;

    void execSql(String sql, Object[] bindArgs) throws SQLException;

    Object getHandle();

    boolean isLocked();

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();
}
