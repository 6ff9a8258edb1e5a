/*
 * Data holder for one HEALTH_SPORT row: the id, device id, year, month and day, four totals, start
 * time, time span and date. HealthSportDao reads these values through the getters when binding an
 * insert.
 */
package health.data;

import java.util.Date;

public class HealthSport {
    /**
     * Null until the entity is inserted; HealthSportDao.updateKeyAfterInsert then sets it through
     * setSportDataId.
     */
    private Long sportDataId;
    /** Not-null value. */
    private long dId;
    public int year;
    public int month;
    public int day;
    public int totalStepCount;
    public int totalCalory;
    public int totalDistance;
    public int totalActiveTime;
    private int startTime;
    private int timeSpace;
    private Date date;

    public long getDId() {
        return dId;
    }

    public Date getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public Long getSportDataId() {
        return sportDataId;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTimeSpace() {
        return timeSpace;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public int getTotalCalory() {
        return totalCalory;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalStepCount() {
        return totalStepCount;
    }

    public int getYear() {
        return year;
    }

    public void setSportDataId(Long sportDataId) {
        this.sportDataId = sportDataId;
    }

    /**
     * Prints every field, private ones included; the date appears as Date.toString output or as
     * null.
     */
    @Override
    public String toString() {
        return "HealthSport{" + "sportDataId=" + sportDataId + ", dId=" + dId + ", year=" + year + ", month=" + month + ", day=" + day + ", totalStepCount=" + totalStepCount + ", totalCalory=" + totalCalory + ", totalDistance=" + totalDistance + ", totalActiveTime=" + totalActiveTime + ", startTime=" + startTime + ", timeSpace=" + timeSpace + ", date=" + date + '}';
    }
}
