package com.brirotro.sdk;

/**
 * Receives a device's data together with its status changes (battery, lead, flash, info).
 */
public interface DataReceiveListener extends DataListener, DeviceStatusListener {
}
