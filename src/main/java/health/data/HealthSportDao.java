/*
 * Persists HealthSport entities in the twelve-column HEALTH_SPORT table through greenDAO.
 * createTable issues the DDL, the two bindValues overloads copy the entity's getters into
 * statement slots 1 to 12 in column order, and updateKeyAfterInsert copies the generated id back.
 * Adding or reordering a column means changing the DDL and both overloads together, or the values
 * land in the wrong columns.
 */
package health.data;

import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

public class HealthSportDao extends AbstractDao<HealthSport, Long> {

    public HealthSportDao(DaoConfig config, DaoSession daoSession) {
        super(config,daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true makes creation conditional, so the call is harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HEALTH_SPORT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sportDataId
                "\"D_ID\" INTEGER NOT NULL ," + // 1: dId
                "\"YEAR\" INTEGER NOT NULL ," + // 2: year
                "\"MONTH\" INTEGER NOT NULL ," + // 3: month
                "\"DAY\" INTEGER NOT NULL ," + // 4: day
                "\"TOTAL_STEP_COUNT\" INTEGER NOT NULL ," + // 5: totalStepCount
                "\"TOTAL_CALORY\" INTEGER NOT NULL ," + // 6: totalCalory
                "\"TOTAL_DISTANCE\" INTEGER NOT NULL ," + // 7: totalDistance
                "\"TOTAL_ACTIVE_TIME\" INTEGER NOT NULL ," + // 8: totalActiveTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 9: startTime
                "\"TIME_SPACE\" INTEGER NOT NULL ," + // 10: timeSpace
                "\"DATE\" INTEGER);"); // 11: date
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HealthSport entity) {
        // A reused statement would otherwise keep the previous entity's id or date in the slots
        // this method leaves unbound.
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        // Without an id, slot 1 stays NULL and SQLite generates the AUTOINCREMENT key.
        if (sportDataId != null) {
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        // The slot is the DDL comment number plus one: TOTAL_STEP_COUNT is column 5 and is bound
        // at 6, and TIME_SPACE is column 10 and is bound at 11.
        stmt.bindLong(6, entity.getTotalStepCount());
        stmt.bindLong(7, entity.getTotalCalory());
        stmt.bindLong(8, entity.getTotalDistance());
        stmt.bindLong(9, entity.getTotalActiveTime());
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getTimeSpace());

        Date date = entity.getDate();
        if (date != null) {
            // The date goes in as epoch milliseconds, or stays NULL when absent.
            stmt.bindLong(12, date.getTime());
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HealthSport entity) {
        stmt.clearBindings();

        Long sportDataId = entity.getSportDataId();
        if (sportDataId != null) {
            stmt.bindLong(1, sportDataId);
        }
        stmt.bindLong(2, entity.getDId());
        stmt.bindLong(3, entity.getYear());
        stmt.bindLong(4, entity.getMonth());
        stmt.bindLong(5, entity.getDay());
        stmt.bindLong(6, entity.getTotalStepCount());
        stmt.bindLong(7, entity.getTotalCalory());
        stmt.bindLong(8, entity.getTotalDistance());
        stmt.bindLong(9, entity.getTotalActiveTime());
        stmt.bindLong(10, entity.getStartTime());
        stmt.bindLong(11, entity.getTimeSpace());

        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(12, date.getTime());
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(HealthSport entity, long rowId) {
        // The inserted row id becomes the entity's key.
        entity.setSportDataId(rowId);
        return rowId;
    }
}
