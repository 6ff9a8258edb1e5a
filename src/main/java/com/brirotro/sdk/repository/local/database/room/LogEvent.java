package com.brirotro.sdk.repository.local.database.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * A row of log_event: one SDK log event (a command, an error, a lead change...) waiting for
 * upload. timestamp and eventType together are its key.
 */
@Entity(tableName = "log_event", primaryKeys = {"timestamp", "eventType"},
        indices = {@Index(value = {"timestamp", "eventType"}, unique = true)})
public class LogEvent {
    public long timestamp;
    public String deviceID;
    @NonNull
    public String eventType = "";
    public String deviceName;
    public String commandType;
    public String cmdError;
    public String cmdMsg;
    public boolean leadStatus;
    public String extras;
}
