package com.brirotro.sdk.command.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.Map;

/**
 * The data acknowledgement of the VV330 family (type 2001, sent by the AckHandler loop): FF FE
 * 0x10, operate (0 received, 1 resend) and the packet number, then the sum. The patch does not
 * answer it, so it completes once written.
 */
public class VV330_SendDataAck extends RealCommand {

    public VV330_SendDataAck(Device device, CommandRequest commandRequest, Callback callback) {
        super(device, commandRequest, callback);
        this.priority = Priority.Immediately;
    }

    @Override
    public byte[] getRequestData() {
        int[] data = new int[7];
        data[0] = 0xFF;
        data[1] = 0xFE;
        data[2] = 0x10;
        data[3] = (int) params.get("operate");
        data[4] = (int) params.get("subN") & 0xFF;
        initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public int getType() {
        return 2001;
    }

    @Override
    public boolean isParameterOK() {
        return isTypeParameterOK(Integer.class, params.get("operate"), "operate")
                && isTypeParameterOK(Integer.class, params.get("subN"), "subN");
    }

    @Override
    protected void onCommandCompleteEvent(Map<String, Object> response) {
    }

    @Override
    public void onCharacterWriteComplete(byte[] data) {
        onComplete();
    }

    @Override
    public void onResponse(byte[] responseData) {
    }
}
