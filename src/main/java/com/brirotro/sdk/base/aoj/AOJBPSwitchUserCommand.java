package com.brirotro.sdk.base.aoj;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches the current user of an AOJ blood-pressure monitor (type 5013); the answer names the
 * user now selected.
 */
public class AOJBPSwitchUserCommand extends AOJCommand {

    public AOJBPSwitchUserCommand(Device device, AOJCommandRequest request, Callback poster) {
        super(device, request, poster);
    }

    @Override
    public void onComplete(Map<String, Object> ret) {
        Map<String, Object> result = ret == null ? new HashMap<>() : new HashMap<>(ret);
        result.put("user", request.params.get("user"));
        super.onComplete(result);
    }
}
