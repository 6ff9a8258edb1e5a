/*
 * SQLiteOpenHelper that hides SQLiteDatabase from subclasses. Android's create, upgrade and open
 * callbacks are each forwarded with a fresh DbConnection from wrapDatabase. Subclasses must
 * implement onCreateDb and onUpgradeDb; onDbOpened is optional. The framework calls onOpen after
 * onCreate or onUpgrade when the database is first opened or changes version.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DbOpenHelper extends SQLiteOpenHelper {

    private final String name;
    private final int version;
    private final Context context;
    private boolean pendingCreate;

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.pendingCreate = true;
        this.context = context;
        this.name = name;
        this.version = version;
    }

    /**
     * Overriding this swaps the connection type for every callback; a new wrapper is made each
     * time, with no caching.
     */
    protected DbConnection wrapDatabase(SQLiteDatabase db) {
        return new SqliteConnection(db);
    }

    public abstract void onCreateDb(DbConnection db);

    public abstract void onUpgradeDb(DbConnection db, int oldVersion, int newVersion);

    /**
     * Empty by default; runs on every open, after any create or upgrade.
     */
    public void onDbOpened(DbConnection db) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateDb(wrapDatabase(db));
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        onDbOpened(wrapDatabase(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Receives the stored and requested schema versions, so the subclass can step through each
        // migration in between.
        onUpgradeDb(wrapDatabase(db), oldVersion, newVersion);
    }

}
