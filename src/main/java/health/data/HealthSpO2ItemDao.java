/*
 * Persists HealthSpO2Item objects in the HEALTH_SP_O2_ITEM table through greenDAO. createTable
 * builds the eight-column schema, bindValues fills an insert statement from the item's getters in
 * column order, and updateKeyAfterInsert stores the generated id back on the item. The DDL and
 * both bind overloads must stay in step.
 */
package health.data;

import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class HealthSpO2ItemDao extends AbstractDao<HealthSpO2Item, Long> {

    public HealthSpO2ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config,daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so calling this on a database that already has the table does
        // not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_SP_O2_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sportDataId
                "\"D_ID\" INTEGER NOT NULL ," + // 1: dId
                "\"YEAR\" INTEGER NOT NULL ," + // 2: year
                "\"MONTH\" INTEGER NOT NULL ," + // 3: month
                "\"DAY\" INTEGER NOT NULL ," + // 4: day
                "\"OFFSET\" INTEGER NOT NULL ," + // 5: offset
                "\"VALUE\" INTEGER NOT NULL ," + // 6: value
                "\"DATE\" INTEGER);"); // 7: date
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HealthSpO2Item entity) {
        // Clearing prevents a reused statement from carrying the last item's id or date into slots
        // that stay unbound below.
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        if (sportDataId != null) {
            // Unbound when the id is null, so SQLite assigns the AUTOINCREMENT key itself.
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        // The bind index is the DDL comment number plus one: for example OFFSET is column 5 in the
        // schema and is bound at 6.
        stmt.bindLong(6, entity.getOffset());
        stmt.bindLong(7, entity.getValue());

        Date date = entity.getDate();
        if (date != null) {
            // Epoch milliseconds; a null date leaves column 8 NULL.
            stmt.bindLong(8, date.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HealthSpO2Item entity) {
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        if (sportDataId != null) {
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        stmt.bindLong(6, entity.getOffset());
        stmt.bindLong(7, entity.getValue());

        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(8, date.getTime());
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(HealthSpO2Item entity, long rowId) {
        // Copies the new row id onto the item so later updates or deletes can find it.
        entity.setSportDataId(rowId);
        return rowId;
    }
}
