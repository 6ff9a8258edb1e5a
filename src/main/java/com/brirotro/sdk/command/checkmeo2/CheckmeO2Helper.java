/*
 * Starts a history read of an O2 device through that device's master. The master is looked up by
 * device and, when it is the O2 kind, a GetHistoryData built on its file synchronizer is run.
 */
package com.brirotro.sdk.command.checkmeo2;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_Checkme_O2;
import com.brirotro.sdk.command.checkmeo2.command.GetHistoryData;
import com.brirotro.sdk.model.Device;

/**
 * The history read (type 127) of an O2 oximeter: its master's file synchronizer copies the new
 * files.
 */
public class CheckmeO2Helper {

    public static void syncHistoryData(Device device, CommandRequest request, Callback callback) {
        DeviceMaster master = DeviceHub.getInstance().getDeviceMaster(device);
        // instanceof is false for null, so a device with no master also gets error 4024.
        if (!(master instanceof DeviceMaster_Checkme_O2)) {
            callback.onError(4024, "unsupported command");
            return;
        }
        new GetHistoryData(((DeviceMaster_Checkme_O2) master).getSynchronizer(), device, request, callback).doWork();
    }
}
