package com.brirotro.sdk.common.ble.connect.event;

import com.brirotro.sdk.common.ble.connect.event.base.Event;

/** OTA progress of one device: OTA_START, OTA_COMPLETE, OTA_ERROR or OTA_CANCEL. */
public class OTAEvent extends Event {
    public String mac;
    public String event;

    public OTAEvent(String mac, String event) {
        this.mac = mac;
        this.event = event;
    }
}
