/*
 * Holds a running total for one account, profile and day as a row of the ORMLite table
 * TemperatureDayStatistics, with the COLUMN_ constants naming the fields used to look such rows
 * up. clone gives a field-by-field copy for callers that need to change a total without touching
 * the original.
 */
package com.brirotro.zalnolia.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TemperatureDayStatistics")
public class TemperatureDayStatistics implements Cloneable {
    public static final String COLUMN_ACCOUNTID = "accountId";
    public static final String COLUMN_PROFILEID = "profileId";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_TOTAL = "total";
    @DatabaseField(generatedId = true)
    @Expose(deserialize = false, serialize = false)
    private Integer uid;
    /**
     * Starts at 0, and the three-argument constructor leaves it there, so a new row reads as zero
     * rather than null.
     */
    @DatabaseField
    private Integer total = 0;
    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer profileId;
    /**
     * Nothing here normalises the day value, so every caller must pass the same Long for the same
     * day or lookups by COLUMN_DAY will not match.
     */
    @DatabaseField
    private Long day;

    public TemperatureDayStatistics() {

    }

    /**
     * super.clone copies every field, uid included, so the copy carries the same row key; all
     * fields are immutable wrappers, so copy and original share no mutable state. The catch cannot
     * fire while the class implements Cloneable, and if it did the original itself would be
     * returned.
     */
    @Override
    public TemperatureDayStatistics clone() {
        TemperatureDayStatistics o = null;
        try {
            o = (TemperatureDayStatistics) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            o = this;
        }
        return o;
    }

    public TemperatureDayStatistics(Integer accountId, Integer profileId, Long day) {
        this.accountId = accountId;
        this.profileId = profileId;
        this.day = day;
    }


    public Integer getAccountId() {
        return accountId;
    }

    public Long getDay() {
        return day;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getUid() {
        return uid;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setDay(Long day) {
        this.day = day;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }
}
