package com.brirotro.sdk.data.stream.packagelost;

import com.brirotro.sdk.model.Device;

/** Posted on the event bus when two samples of a stream are too far apart in time (lost packets). */
public class DisContinuousEvent {

    /** Whether the events are posted; the loss is logged either way. */
    public static boolean sOpenEvent = true;

    public final Device device;
    public final boolean flash;
    public final long preTime;
    public final long curTime;
    public final String msg;

    public DisContinuousEvent(Device device, boolean flash, long preTime, long curTime, String msg) {
        this.device = device;
        this.flash = flash;
        this.preTime = preTime;
        this.curTime = curTime;
        this.msg = msg;
    }
}
