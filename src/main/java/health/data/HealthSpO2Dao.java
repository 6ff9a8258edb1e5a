/*
 * Persists HealthSpO2 entities in the HEALTH_SP_O2 table through greenDAO. createTable issues the
 * DDL, the two bindValues overloads copy an entity's fields into an insert statement, and
 * updateKeyAfterInsert writes the generated row id back onto the entity. Both overloads must bind
 * the same positions, in the order the columns are declared.
 */
package health.data;

import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class HealthSpO2Dao extends AbstractDao<HealthSpO2, Long> {

    public HealthSpO2Dao(DaoConfig config, DaoSession daoSession) {
        super(config,daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes a no-op when the table already exists, so repeated calls
        // do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_SP_O2\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sportDataId
                "\"D_ID\" INTEGER NOT NULL ," + // 1: dId
                "\"YEAR\" INTEGER NOT NULL ," + // 2: year
                "\"MONTH\" INTEGER NOT NULL ," + // 3: month
                "\"DAY\" INTEGER NOT NULL ," + // 4: day
                "\"START_TIME\" INTEGER NOT NULL ," + // 5: startTime
                "\"DATE\" INTEGER);"); // 6: date
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HealthSpO2 entity) {
        // A reused statement would otherwise keep the previous entity's values in any slot left
        // unbound below, so a null id or date would not become NULL.
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        // A null id leaves slot 1 NULL, and SQLite's AUTOINCREMENT key then assigns the next row
        // id.
        if (sportDataId != null) {
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        stmt.bindLong(6, entity.getStartTime());

        Date date = entity.getDate();
        if (date != null) {
            // The date is stored as epoch milliseconds from Date.getTime(); a null date leaves the
            // nullable DATE column NULL.
            stmt.bindLong(7, date.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HealthSpO2 entity) {
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        if (sportDataId != null) {
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        stmt.bindLong(6, entity.getStartTime());

        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(7, date.getTime());
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(HealthSpO2 entity, long rowId) {
        // Puts the row id chosen by the insert on the entity, so the entity carries its key
        // afterwards.
        entity.setSportDataId(rowId);
        return rowId;
    }
}
