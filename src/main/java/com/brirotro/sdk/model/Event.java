/*
 * Plain holder whose public fields are set directly by the code that builds an event; the four
 * getters only read them back.
 */
package com.brirotro.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A detected rhythm event (AFib, pause, activity) over a run of samples.
 */
public class Event implements Serializable {

    public enum EventType {
        Unknown, AFib, Pause, Activity
    }

    public enum Tag {
        Start, Append, End
    }

    public long eventId;
    /**
     * Defaults to Unknown, so a new event never has a null type.
     */
    public EventType eventType = EventType.Unknown;
    /**
     * Has no default, so it stays null until the producer sets it.
     */
    public Tag eventTag;
    public Device device;
    public long startTime;
    public long endTime;
    public boolean flash;
    public String extras;
    /**
     * Starts as an empty list, but the field is public and can be replaced, which is why toString
     * still guards against null.
     */
    public ArrayList<SampleData> dataList = new ArrayList<>();

    public long getEventId() {
        return eventId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "Event{eventId=" + eventId + ", eventType=" + eventType + ", eventTag=" + eventTag
                + ", startTime=" + startTime + ", endTime=" + endTime + ", flash=" + flash
                + ", extras=" + extras + ", size=" + (dataList == null ? 0 : dataList.size()) + "}";
    }
}
