package com.brirotro.sdk.device.vv330.v2_1_0;

import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.device.vv330.v2_2_0.DataStreamConfig_v2_2_0;
import com.brirotro.sdk.model.Device;

/**
 * Firmware 2.0.0 up to 2.2.0: the channels are switched with the same commands as 2.2.x
 * (1024 flash, 1025 real-time, 2009/2010 real-time data saved to flash).
 */
public class DataStreamConfig_v2_1_0 extends DataStreamConfig_v2_2_0 {

    public DataStreamConfig_v2_1_0(DeviceMaster_ECG deviceMaster, Device device) {
        super(deviceMaster, device);
    }
}
