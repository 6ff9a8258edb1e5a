package com.brirotro.sdk.utils;

import com.brirotro.sdk.model.Device;

/**
 * The prefix of the SDK's log lines: the device address and name, and the logging object.
 */
public class LogCommon {

    public static String getPrefix(Device device) {
        if (device == null) {
            return "[null]";
        }
        return getPrefix(device.getId(), device.getName());
    }

    public static String getPrefix(Device device, Object obj) {
        return getPrefix(device) + (obj == null ? "" : "[" + obj.getClass().getSimpleName() + "@"
                + Integer.toHexString(System.identityHashCode(obj)) + "]");
    }

    public static String getPrefix(String mac, String name) {
        return "[" + mac + ", " + name + "]";
    }
}
