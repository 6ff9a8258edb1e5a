package com.brirotro.sdk.ble.ota;

import android.content.Context;

import com.brirotro.sdk.model.Device;

/**
 * OTA of a device that runs the DFU bootloader under its own address and name (BLE 4.2 firmware
 * to BLE 4.2 firmware): the package is sent straight away.
 */
public class OTATask_Standard_BLE42_to_BLE42 extends OTATask {

    public OTATask_Standard_BLE42_to_BLE42(Context context, Device device) {
        super(context, device);
    }

    @Override
    protected String getTaskTag() {
        return "OTATask_Standard_BLE42_to_BLE42";
    }
}
