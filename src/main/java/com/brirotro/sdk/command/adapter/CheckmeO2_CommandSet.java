package com.brirotro.sdk.command.adapter;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.command.checkmeo2.base.CommandFactory_CheckmeO2;
import com.brirotro.sdk.model.Device;

/**
 * Commands of the Checkme O2 family by type, as the O2 master builds them.
 */
public class CheckmeO2_CommandSet {

    private final CommandFactory_CheckmeO2 factory = new CommandFactory_CheckmeO2();

    public RealCommand createCommand(Device device, CommandRequest request, Callback callback) {
        return factory.createCommand(device, request, callback);
    }
}
