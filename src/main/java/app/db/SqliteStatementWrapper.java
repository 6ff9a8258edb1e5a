/*
 * DbStatement backed by an Android SQLiteStatement; each method forwards to the same-named
 * statement call and adds no state.
 */
package app.db;

import android.database.sqlite.SQLiteStatement;

public class SqliteStatementWrapper implements DbStatement {

    public SqliteStatementWrapper(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        // Returns the new row ID, or -1 if the insert did not happen.
        return statement.executeInsert();
    }

    @Override
    public void clearBindings() {
        // Bindings persist between executions, so reusing the statement for a new row needs new
        // binds or this call.
        statement.clearBindings();
    }

    private final SQLiteStatement statement;

    @Override
    public Object getHandle() {
        return statement;
    }

    @Override
    public void close() {
        // Releases the compiled statement; the wrapper must not be used afterwards.
        statement.close();
    }

    @Override
    public void bindString(int index, String value) {
        // Android rejects a null string here with IllegalArgumentException; null columns need
        // another route.
        statement.bindString(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void bindLong(int i, long value) {
        statement.bindLong(i, value);
    }
}
