package com.brirotro.sdk.device.vv330.v1_4_0;

import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.device.vv330.AbsDataStreamConfig;
import com.brirotro.sdk.model.Device;

/**
 * VV330 firmware before 2.0.0: it streams live data only (flash channel open, no real-time
 * channel) and has no stream-mode commands, so the mode switches are not supported.
 */
public class DataStreamConfig_v1_4_0 extends AbsDataStreamConfig {

    public DataStreamConfig_v1_4_0(DeviceMaster_ECG deviceMaster, Device device) {
        super(deviceMaster, device);
        flashChannelEnable = true;
        RTSChannelEnable = false;
        RTSDataSaveToFlash = false;
    }
}
