/*
 * Chooses the command class for a request by its type. Four codes have VV310 classes, and every
 * other code goes to VV330_PatchCommand only when its supports check accepts it.
 */
package com.brirotro.sdk.command.adapter;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.vv310.SwitchMode;
import com.brirotro.sdk.command.vv310.VV310_CheckPatchStatus;
import com.brirotro.sdk.command.vv310.VV310_SendDataAck;
import com.brirotro.sdk.command.vv310.VV310_SetPatchClock;
import com.brirotro.sdk.command.vv330.VV330_PatchCommand;
import com.brirotro.sdk.model.Device;

/**
 * Commands of the VV310 patch by type; the plain patch commands are shared with the VV330
 * family. Null when unsupported.
 */
public class VV310_CommandSet {

    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        switch (request.getType()) {
            case 1006:
                return new VV310_SetPatchClock(device, request, callback);
            case 1017:
                return new VV310_CheckPatchStatus(device, request, callback);
            case 2001:
                return new VV310_SendDataAck(device, request, callback);
            case 2008:
                // Type 2008 is handled here with a VV310 class. Type 2017 has no case, so it falls
                // through to the VV330_PatchCommand check.
                return new SwitchMode(device, request, callback);
            default:
                // Null is the only signal of an unsupported type, so callers must test for it.
                return VV330_PatchCommand.supports(request.getType())
                        ? new VV330_PatchCommand(device, request, callback) : null;
        }
    }
}
