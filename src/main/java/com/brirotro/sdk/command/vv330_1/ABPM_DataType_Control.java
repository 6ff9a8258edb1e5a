/*
 * Builds the request frame that selects which data type the device sends, ECG or ACC, and accepts
 * the reply only when its length and header bytes match. The chosen DataType comes from the
 * request parameters under DATA_TYPE_KEY, and isParameterOK checks that entry against DataType.
 */
package com.brirotro.sdk.command.vv330_1;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;

public class ABPM_DataType_Control extends RealCommand {

    public static final String DATA_TYPE_KEY = "dataType";

    public ABPM_DataType_Control(Device mDevice, CommandRequest request, Callback mCallBack) {
        super(mDevice, request, mCallBack);
    }

    public enum DataType {
        ECG(0),
        ACC(1);

        public int value;

        DataType(int value) {
            this.value = value;
        }

        /**
         * Maps a wire value back to a constant, and any unknown value falls back to ECG, so
         * valueOf(5) returns ECG instead of failing.
         */
        public static DataType valueOf(int value) {
            for (DataType type : values()) {
                if (type.value == value)
                    return type;
            }
            return ECG;
        }
    }

    @Override
    public byte[] getRequestData() {
        // Only the first five slots are set here, and the array then goes through initCheckSum
        // before it is converted to bytes.
        int[] result = new int[7];

        // Reading dataType.value below throws if this entry is missing; isParameterOK validates
        // the same key.
        DataType dataType = (DataType) params.get(DATA_TYPE_KEY);

        result[0] = 0xff;
        result[1] = 0xfe;
        result[2] = 0x34;
        result[3] = 04;
        result[4] = dataType.value;

        RealCommand.initCheckSum(result);

        return ByteUtils.intArray2ByteArray(result);
    }


    @Override
    public boolean isParameterOK() {
        boolean paramsOk = isTypeParameterOK(DataType.class, params.get(DATA_TYPE_KEY), DATA_TYPE_KEY);
        return paramsOk;
    }

    @Override
    public void onResponse(byte[] data) {
        // A reply is accepted only when it is seven bytes long, its third byte reads 10 and its
        // fourth reads 0x35. The bytes are masked with 0xff so they compare as unsigned values.
        if (data == null || data.length != 7) {
            onDataParseError(data);
            return;
        }

        int numberOfBytes = data[2] & 0xff;
        int commandID = data[3] & 0xff;

        if (numberOfBytes != 10 || commandID != 0x35) {
            onDataParseError(data);
            return;
        }

        onComplete();
    }

    @Override
    public int getType() {
        return 2017;
    }

}
