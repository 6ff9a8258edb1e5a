/*
 * Static hook taking a sample listener, device, flash flag and sample, without passing them on.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

// The notification is a no-op.
public final class SampleDataNotifier {
    public static void notifySampleData(SampleDataReceiveListener sampleDataReceiveListener, Device device, boolean isFlashData, SampleData sampleData) {
    }
}
