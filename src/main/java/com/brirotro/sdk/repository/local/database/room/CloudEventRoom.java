package com.brirotro.sdk.repository.local.database.room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of cloud_event: one queued user or sensor event, its values as JSON in event.
 */
@Entity(tableName = "cloud_event")
public class CloudEventRoom {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String sensorId;
    public String type;
    public String event;
}
