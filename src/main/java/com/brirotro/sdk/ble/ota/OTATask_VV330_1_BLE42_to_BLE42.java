package com.brirotro.sdk.ble.ota;

import android.content.Context;

import com.brirotro.sdk.model.Device;

/**
 * OTA of a VV330-1 patch (firmware 2.0.0 and later, BLE 4.2): when its name does not tell the
 * model, it is connected first; then the package is sent under its own address.
 */
public class OTATask_VV330_1_BLE42_to_BLE42 extends OTATask_BRIROTRO_IfNeedConnectedFirst {

    public OTATask_VV330_1_BLE42_to_BLE42(Context context, Device device) {
        super(context, device);
    }

    @Override
    protected String getTaskTag() {
        return "OTATask_VV330_1_BLE42_to_BLE42";
    }
}
