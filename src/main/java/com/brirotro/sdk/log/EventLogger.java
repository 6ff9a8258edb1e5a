/*
 * Builds LogEvent records stamped with the current time and with the device's id, name and lead
 * status. Each record is then handed to DatabaseManager.postLogDBEvent. The overloads differ only
 * in which extra fields they fill. logCommand matches the five-argument logEvent with the type
 * fixed to "cmd". Type holds the event-type strings callers pass in.
 */
package com.brirotro.sdk.log;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.room.LogEvent;

public class EventLogger {
    /**
     * The string values, not the field names, are what get stored. For example, bindDevice stores
     * "bindSubject".
     */
    public static class Type {
        public static final String cmd = "cmd";
        public static final String leadStatus = "leadStatus";
        public static final String registerSubject = "registerSubject";
        public static final String connection = "connection";
        public static final String disconnection = "disconnection";
        public static final String bindDevice = "bindSubject";
        public static final String patchStatus = "patchStatus";
        public static final String subjectEvent = "subjectEvent";
    }

    public static void logEvent(Device device, String type) {
        LogEvent event = new LogEvent();
        // Runs before the type-specific fields are set, so a later field assignment wins over what
        // setDevice copied.
        setDevice(device, event);
        event.timestamp = System.currentTimeMillis();
        event.eventType = type;
        DatabaseManager.postLogDBEvent(event);
    }

    public static void logEvent(Device device, String type, String extras) {
        LogEvent event = new LogEvent();
        setDevice(device, event);
        event.timestamp = System.currentTimeMillis();
        event.eventType = type;
        event.extras = extras;
        DatabaseManager.postLogDBEvent(event);
    }

    public static void logEvent(Device device, String type, String commandType, String cmdError, String cmdMsg) {
        LogEvent event = new LogEvent();
        setDevice(device, event);
        event.timestamp = System.currentTimeMillis();
        event.eventType = type;
        event.commandType = commandType;
        event.cmdError = cmdError;
        event.cmdMsg = cmdMsg;
        DatabaseManager.postLogDBEvent(event);
    }

    public static void logEvent(Device device, String type, boolean leadStatus) {
        LogEvent event = new LogEvent();
        setDevice(device, event);
        event.timestamp = System.currentTimeMillis();
        event.eventType = type;
        // Replaces the lead status that setDevice copied from the device's "patchLeadStatus" extra
        // with the caller's value.
        event.leadStatus = leadStatus;
        DatabaseManager.postLogDBEvent(event);
    }

    public static void logCommand(Device device, String commandType, String cmdError, String cmdMsg) {
        LogEvent event = new LogEvent();
        setDevice(device, event);
        event.timestamp = System.currentTimeMillis();
        // Same value as Type.cmd.
        event.eventType = "cmd";
        event.commandType = commandType;
        event.cmdError = cmdError;
        event.cmdMsg = cmdMsg;
        DatabaseManager.postLogDBEvent(event);
    }

    /**
     * With a null device, id, name and leadStatus keep LogEvent's defaults. A missing
     * "patchLeadStatus" extra counts as false, and a non-Boolean value would throw
     * ClassCastException at the cast.
     */
    private static void setDevice(Device device, LogEvent event) {
        if (device != null) {
            event.deviceID = device.getId();
            event.deviceName = device.getName();
            Boolean leadStatus = (Boolean) device.getExtraInfo("patchLeadStatus");
            event.leadStatus = leadStatus != null && leadStatus;
        }
    }
}
