/*
 * Forwards scale commands to the DeviceMaster_HS2S that the hub keeps for each command's device,
 * through one instance that the holder class creates on the first getInstance call.
 */
package com.brirotro.sdk.base.ihealth.hs2s;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.ihealth.VViHealthCmdInstance;

public class VVScaleMeasure {
    private VVScaleMeasure() {
    }

    public static VVScaleMeasure getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private static final VVScaleMeasure INSTANCE = new VVScaleMeasure();

        static VVScaleMeasure getInstance() {
            return INSTANCE;
        }
    }

    public void sendiHealthScaleCommand(VViHealthCmdInstance instance, final Callback callback) {
        DeviceHub deviceHub = DeviceHub.getInstance();
        // The hub's master for this device must be a DeviceMaster_HS2S, or this cast throws
        // ClassCastException.
        DeviceMaster_HS2S deviceMaster = (DeviceMaster_HS2S) deviceHub.getDeviceMaster(instance.device);
        deviceMaster.sendiHealthScaleCommand(instance, callback);
    }

}
