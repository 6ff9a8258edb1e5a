/*
 * Each factory builds an event for one device. onSuccess and onError start from onStart, so the
 * device is set, then replace the state. Only onError sets code and message; other events keep 0
 * and null.
 */
package com.brirotro.sdk.open.evnet;

import com.brirotro.sdk.model.Device;

/**
 * Posted on the event bus while the patch's time zone is written: start, success or error.
 */
public class TimezoneSyncEvent {
    public static final String START = "START";
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    public Device device;
    public String state;
    public int code;
    public String message;

    public static TimezoneSyncEvent onStart(Device device) {
        TimezoneSyncEvent e = new TimezoneSyncEvent();
        e.device = device;
        e.state = START;
        return e;
    }

    public static TimezoneSyncEvent onSuccess(Device device) {
        TimezoneSyncEvent e = onStart(device);
        e.state = SUCCESS;
        return e;
    }

    public static TimezoneSyncEvent onError(Device device, int code, String message) {
        TimezoneSyncEvent e = onStart(device);
        e.state = ERROR;
        e.code = code;
        e.message = message;
        return e;
    }
}
