package com.brirotro.sdk.base.eventbus;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Posted on the event bus for each advertisement a scan sees ("ON_SCAN_RESULT").
 */
public class ScanEvent {
    public String event;
    public ScanResult device;

    public static ScanEvent onScanResult(ScanResult result) {
        ScanEvent e = new ScanEvent();
        e.event = "ON_SCAN_RESULT";
        e.device = result;
        return e;
    }
}
