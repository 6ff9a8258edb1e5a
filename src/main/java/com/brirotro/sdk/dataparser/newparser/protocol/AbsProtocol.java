package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.model.Device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the frame protocols of the newer patch firmware. It keeps, per device, whether the
 * last data block was received completely; the data acknowledgement asks for it.
 */
public abstract class AbsProtocol {

    private static final Map<String, Boolean> FINISH_STATES = new ConcurrentHashMap<>();

    public static boolean getFinishState(Device device) {
        Boolean finished = FINISH_STATES.get(device.getId());
        return finished == null || finished;
    }

    protected static void setFinishState(Device device, boolean finished) {
        FINISH_STATES.put(device.getId(), finished);
    }
}
