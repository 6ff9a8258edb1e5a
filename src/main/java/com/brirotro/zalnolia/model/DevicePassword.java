/*
 * Maps one ORMLite row of the DevicePassword table, pairing a device id with a stored password.
 */
package com.brirotro.zalnolia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Pairing password of an encrypted patch, kept so the patch can be reconnected.
 */
@DatabaseTable( tableName = "DevicePassword" )
public class DevicePassword {

    /**
     * ORMLite fills this on insert, so it stays null until the row is saved.
     */
    @DatabaseField( generatedId = true )
    private Long uid;

    @DatabaseField
    private String deviceId;

    @DatabaseField
    private String password;

    /**
     * ORMLite needs a no-argument constructor to build objects for rows it reads back.
     */
    public DevicePassword() {
    }

    public DevicePassword(String deviceId, String password) {
        this.deviceId = deviceId;
        this.password = password;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }
}
