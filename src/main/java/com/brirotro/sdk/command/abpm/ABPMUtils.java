package com.brirotro.sdk.command.abpm;

import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

/** Which ECG patches speak the VV330_1 (ABPM-generation) protocol. */
public class ABPMUtils {

    /**
     * The VV330_1 models (VV330_1, VVABPM, VV330_2), and any patch on firmware 2.0.0 or newer (the
     * firmware line that takes the VV330_1 path, as in OTAManager).
     */
    public static boolean isVV330_1(String fwVersion, DeviceModel model) {
        if (DeviceInfoUtils.isVV330_1(model)) {
            return true;
        }
        return fwVersion != null && !fwVersion.isEmpty() && VersionUtils.compareVersion(fwVersion, "2.0.0") >= 0;
    }
}
