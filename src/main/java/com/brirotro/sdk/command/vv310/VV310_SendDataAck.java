/*
 * Sends an acknowledgement packet built from four integer parameters and finishes as soon as the
 * write completes, without waiting for a reply. isParameterOK checks the type and range of each
 * parameter. getRequestData packs them after the fixed bytes 255, 254 and command byte 0x10, and
 * onCharacterWriteComplete calls onComplete, while onResponse and onCommandCompleteEvent do
 * nothing.
 */
package com.brirotro.sdk.command.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class VV310_SendDataAck extends RealCommand {

    private int isFlash;
    private int mode;
    private int operate;
    private int subN;

    public VV310_SendDataAck(Device device, CommandRequest commandRequest, Callback callback) {
        super(device, commandRequest, callback);
        // Sets the priority to Immediately at construction, before any request data is built.
        this.priority = Priority.Immediately;
    }

    @Override
    public byte[] getRequestData() {
        mode = (int) params.get("mode");
        isFlash = (int) params.get("isFlash");
        operate = (int) params.get("operate");
        subN = (int) params.get("subN");
        // Only indices 0 to 6 are set here, so 7 and 8 are still zero when initCheckSum receives
        // the array.
        int[] data = new int[9];
        data[0] = 255;
        data[1] = 254;
        data[2] = 0x10;
        data[3] = mode;
        data[4] = isFlash;
        data[5] = operate;
        // subN has no range check and only its low byte is sent, so 300 becomes 44.
        data[6] = subN & 0xff;
        initCheckSum(data);
        return ByteUtils.intArray2ByteArray(data);
    }

    @Override
    public int getType() {
        return 2001;
    }

    @Override
    public boolean isParameterOK() {
        // Each parameter is type-checked before it is cast, so the casts below run only on values
        // that passed isTypeParameterOK. A range failure reports code 5000 together with the
        // current value.
        if (!isTypeParameterOK(Integer.class, params.get("mode"), "mode")) {
            return false;
        }
        int mode = (int) params.get("mode");
        if (mode < 1 || mode > 4) {
            onError(5000, "parameter mode must in [1, 4], current = " + mode);
            return false;
        }
        if (!isTypeParameterOK(Integer.class, params.get("isFlash"), "isFlash")) {
            return false;
        }
        int isFlash = (int) params.get("isFlash");
        if (isFlash < 0 || isFlash > 1) {
            onError(5000, "parameter isFlash must in [0, 1], current = " + isFlash);
            return false;
        }
        if (!isTypeParameterOK(Integer.class, params.get("operate"), "operate")) {
            return false;
        }
        int operate = (int) params.get("operate");
        if (operate < 0 || operate > 1) {
            onError(5000, "parameter operate must in [0, 1], current = " + operate);
            return false;
        }
        if (!isTypeParameterOK(Integer.class, params.get("subN"), "subN")) {
            return false;
        }

        ((Integer) params.get("subN")).intValue();
        return true;
    }

    @Override
    protected void onCommandErrorEvent(int errorCode, String description) {
        super.onCommandErrorEvent(errorCode, description);
    }

    @Override
    protected void onCommandCompleteEvent(Map<String, Object> response) {

    }

    @Override
    public void onCharacterWriteComplete(byte[] data) {
        // Completion is tied to the write because onResponse handles no reply for this command.
        onComplete();
    }

    @Override
    public void onResponse(byte[] responseData) {
    }

}
