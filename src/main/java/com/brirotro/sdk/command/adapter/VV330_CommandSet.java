package com.brirotro.sdk.command.adapter;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.vv330.VV330_CheckPatchStatus;
import com.brirotro.sdk.command.vv330.VV330_PatchCommand;
import com.brirotro.sdk.command.vv330.VV330_SendDataAck;
import com.brirotro.sdk.command.vv330.VV330_SetPatchClock;
import com.brirotro.sdk.command.vv330_1.ABPM_DataType_Control;
import com.brirotro.sdk.model.Device;

/**
 * Commands of the VV330 family (VV330, VV330_1, VV340, ABPM) by type; null when unsupported.
 * The status request is answered with the VV310 status packet and the VV330 stream switches.
 */
public class VV330_CommandSet {

    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        switch (request.getType()) {
            case 1006:
                return new VV330_SetPatchClock(device, request, callback);
            case 1017:
                return new VV330_CheckPatchStatus(device, request, callback);
            case 2001:
                return new VV330_SendDataAck(device, request, callback);
            case 2017:
                return new ABPM_DataType_Control(device, request, callback);
            default:
                return VV330_PatchCommand.supports(request.getType())
                        ? new VV330_PatchCommand(device, request, callback) : null;
        }
    }
}
