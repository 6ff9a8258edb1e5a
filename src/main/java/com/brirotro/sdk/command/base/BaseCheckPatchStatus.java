package com.brirotro.sdk.command.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;

/**
 * Asks a patch for its status (type 1017): FF FE 06, checksum. The answer (packet type 14) is
 * read by the subclass of the patch family.
 */
public abstract class BaseCheckPatchStatus extends RealCommand {

    public static final int CMD = 0x06;

    public BaseCheckPatchStatus(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public byte[] getRequestData() {
        int[] data = new int[5];
        data[0] = 0xFF;
        data[1] = 0xFE;
        data[2] = CMD;
        initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public int getType() {
        return 1017;
    }

    /**
     * Posted when a status was read, so the device's master keeps it.
     */
    public static class PatchStatusEvent {
        public Device device;
        public PatchStatusInfo info;
    }
}
