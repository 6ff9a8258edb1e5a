package com.brirotro.sdk.base.O2;

import android.content.Context;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_C208S;
import com.brirotro.sdk.model.Device;

/**
 * Master for the MightySat finger oximeter. It speaks the standard Pulse Oximeter profile (PLX
 * continuous measurement, battery and device information), so the C208S master's handling of
 * that profile is used as it is.
 */
public class DeviceMaster_MightySat extends DeviceMaster_C208S {

    public DeviceMaster_MightySat(Context context, DeviceHub deviceHub, Device device) {
        super(context, deviceHub, device);
    }
}
