/*
 * Defines the Room entity for the device table, one row per pair of device id and model; the pair
 * is both the primary key and a unique index.
 */
package com.brirotro.sdk.repository.local.database.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.brirotro.sdk.model.DeviceModel;

import java.util.Map;

/**
 * A row of device: a known device and its stored info (connect options and such).
 */
@Entity(tableName = "device", primaryKeys = {"d_id", "d_model"},
        indices = {@Index(value = {"d_id", "d_model"}, unique = true)})
public class VitalDeviceRoom {
    // Not part of the key, and the DAO's readers do not pass it on.
    public long id;
    // Defaults to "" so that the non-null key column always has a value.
    @NonNull
    @ColumnInfo(name = "d_id")
    public String deviceID = "";
    @ColumnInfo(name = "d_sn")
    public String deviceSN;
    @ColumnInfo(name = "d_name")
    public String deviceName;
    // Non-null in the schema, but it has no default; the DAO binds a null as the Unknown code.
    @NonNull
    @ColumnInfo(name = "d_model")
    public DeviceModel deviceModel;
    @ColumnInfo(name = "hw_v")
    public String hwVersion;
    @ColumnInfo(name = "fw_v")
    public String fwVersion;
    // Stored in the info column as text produced by DeviceMapConverter.
    @ColumnInfo(name = "info")
    public Map<String, Object> extras;
}
