/*
 * Picks the O2 command class for a request type; null means the type is not supported.
 */
package com.brirotro.sdk.command.checkmeo2.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.command.GetRealTimeData;
import com.brirotro.sdk.model.Device;

/**
 * O2 commands by type; null when unsupported.
 */
public class CommandFactory_CheckmeO2 {

    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        // This check comes first because 23 is not among the codes O2Commands.supports accepts;
        // without this branch, type 23 would yield null.
        if (request.getType() == 23) {
            return new GetRealTimeData(device, request, callback);
        }
        if (O2Commands.supports(request.getType())) {
            return new O2Commands(device, request, callback);
        }
        return null;
    }
}
