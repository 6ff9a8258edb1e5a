/*
 * Stores a note as an ORMLite row in table "Memo", linked to an account and a profile by their
 * ids, with creation and alarm times as Long values and an int type code. The COLUMN_* strings
 * equal the field names, so queries can refer to columns through constants. uid is @Expose with
 * both directions off, so Gson leaves it out whenever it is set to honour @Expose.
 */
package com.brirotro.zalnolia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * 日志信息
 */
@DatabaseTable( tableName = "Memo" )
public class Memo
        implements Serializable {


    /**
     * Codes for the type field; every new Memo starts as MEMO_TYPE_NORMAL.
     */
    public static final int MEMO_TYPE_NORMAL = 0x101;
    public static final int MEMO_TYPE_ALARM = 0x102;

    public static final String COLUMN_PROFILEID = "profileId";
    public static final String COLUMN_ACCOUNTID = "accountId";
    public static final String COLUMN_CREATETIME = "createTime";


    /**
     * Stays null until ORMLite creates the row and fills in the generated key.
     */
    @DatabaseField( generatedId = true )
    @Expose( deserialize = false, serialize = false )
    private Integer uid; // 数据库ID

    @DatabaseField
    private Integer accountId;
    @DatabaseField
    private Integer profileId;

    /** 创建的时间 */
    @DatabaseField
    private Long createTime;

    @DatabaseField
    private Long alarmTime;

    /** 监测监测任务笔记 */
    @DatabaseField
    private String text;


    @DatabaseField
    private Integer type = MEMO_TYPE_NORMAL;


    public Memo() {
    }

    /**
     * Links the memo to an account and a profile; createTime, alarmTime and text stay null until
     * set.
     */
    public Memo(Integer accountId, Integer profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }


    public Integer getAccountId() {
        return accountId;
    }

    public Long getAlarmTime() {
        return alarmTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUid() {
        return uid;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setAlarmTime(Long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }
}
