/*
 * Chooses the command object for a request from the device name and the request type. Devices
 * named O2 or BabyO2 are marked Checkme_O2 and handled only by the O2 command set; other devices
 * first get a dedicated command for types 1018, 1016 or 1015, then fall back to the VV310 or VV330
 * set.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.ReadDeviceInfo;
import com.brirotro.sdk.command.ReadPatchVersion;
import com.brirotro.sdk.command.ReadSnFromPatch;
import com.brirotro.sdk.command.adapter.CheckmeO2_CommandSet;
import com.brirotro.sdk.command.adapter.VV310_CommandSet;
import com.brirotro.sdk.command.adapter.VV330_CommandSet;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

public class CommandFactory {

    protected VV310_CommandSet vv310_commandSet = new VV310_CommandSet();
    protected VV330_CommandSet vv330_commandSet = new VV330_CommandSet();
    protected CheckmeO2_CommandSet checkmeO2_commandSet = new CheckmeO2_CommandSet();
    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        RealCommand command = null;
        int requestCode = request.getType();

        if (device.getName().startsWith("O2") || device.getName().startsWith("BabyO2")) {
            device.setModel(DeviceModel.Checkme_O2);
            // O2M names also start with O2, so a type 24 request for an O2M or BabyO2 device
            // reaches this check and yields null; callers must handle a null command.
            if(request.getType()== 24 && (device.getName().startsWith("O2M") || device.getName().startsWith("BabyO2"))){
                return null;
            }
            command = checkmeO2_commandSet.createCommand(device, request, callback);
            return command;
        }

        switch (requestCode) {

            case 1018:
                command = new ReadDeviceInfo(device, request, callback);
                break;
            case 1016:
                command = new ReadPatchVersion(device, request, callback);
                break;
            case 1015:
                command = new ReadSnFromPatch(device, request, callback);
                break;
        }
        if (command != null) return command;

        // Any other device not recognised as VV310 gets the VV330 command set.
        if (DeviceInfoUtils.isVV310(device)) {
            command = vv310_commandSet.createCommand(device, request, callback);
        } else {
            command = vv330_commandSet.createCommand(device, request, callback);
        }
        return command;
    }
}
