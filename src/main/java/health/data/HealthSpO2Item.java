/*
 * Plain data holder for one HEALTH_SP_O2_ITEM row, read by HealthSpO2ItemDao through its getters.
 * sportDataId stays null until an insert, when the DAO's updateKeyAfterInsert sets it to the new
 * row id.
 */
package health.data;

import java.util.Date;

public class HealthSpO2Item {
    public Long sportDataId;

    /** Not-null value. */
    public long dId;
    public int year;
    public int month;
    public int day;
    public int offset;
    public int value;
    /**
     * Nullable; it is persisted as epoch milliseconds or as NULL.
     */
    public Date date;

    public long getDId() {
        return dId;
    }

    public Date getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public Long getSportDataId() {
        return sportDataId;
    }

    public int getMonth() {
        return month;
    }

    public int getOffset() {
        return offset;
    }

    public int getValue() {
        return value;
    }

    public int getYear() {
        return year;
    }

    public void setSportDataId(Long sportDataId) {
        this.sportDataId = sportDataId;
    }
}
