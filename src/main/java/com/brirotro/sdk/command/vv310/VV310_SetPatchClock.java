/*
 * Sets the VV310 device clock to a given epoch time in milliseconds, or to the current time when
 * none is passed, and checks the device's acknowledgement. The time is split into whole seconds,
 * written as four bytes by TimeUtils.time2Bytes, and a millisecond remainder written as two bytes.
 * Both follow the fixed bytes 255, 254 and command byte 0x01.
 */
package com.brirotro.sdk.command.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.TimeUtils;

/**
 * Set adhere(VV310) TIME
 */
public class VV310_SetPatchClock extends RealCommand {

	public static final String KEY_time = "time";
	private long time;

	public VV310_SetPatchClock(Device device, CommandRequest commandRequest, Callback callback) {
		super(device, commandRequest, callback);
	}

	@Override
	public byte[] getRequestData() {
		int[] data = new int[11];
        if (params.get(KEY_time) == null) {
            time = System.currentTimeMillis();
        }else {
        	time = (long) params.get(KEY_time);
		}
		data[0] = 255;
		data[1] = 254;
        data[2] = 0x01;
        // For time 1234567 the seconds part is 1234 and the remainder is 567. The remainder is
        // always below 1000, and only the last two bytes of the int2Byte result are kept.
        byte[] bytes = TimeUtils.time2Bytes((int)(time/1000L));
		byte[] millBytes = ByteUtils.int2Byte((int)(time%1000L));
        data[3] = ByteUtils.toUnsignedInt(bytes[0]);
        data[4] = ByteUtils.toUnsignedInt(bytes[1]);
        data[5] = ByteUtils.toUnsignedInt(bytes[2]);
        data[6] = ByteUtils.toUnsignedInt(bytes[3]);
        data[7] = ByteUtils.toUnsignedInt(millBytes[millBytes.length - 2]);
        data[8] = ByteUtils.toUnsignedInt(millBytes[millBytes.length - 1]);
        initCheckSum(data);
		return ByteUtils.intArray2ByteArray(data);
	}

	@Override
	public int getType() {
		return 1006;
	}

	@Override
	public boolean isParameterOK() {
		if (params.get(KEY_time) == null) {
			return true;
		}

		// A null time is allowed and means the current time, but any other value must be a Long,
		// so an Integer is rejected with code 5000.
		if(!Long.class.isInstance(params.get(KEY_time))){
			onError(5000, "parameter must be a digit long number!");
			return false;
		}
		return true;
	}

	@Override
	public void onResponse(byte[] responseData) {
        if (responseData == null || responseData.length != 7) {
            onDataParseError(responseData);
            return;
        }
        int packetType = ByteUtils.toUnsignedInt(responseData[2]);
        if (packetType != 0xA) {
            onDataParseError(responseData);
            return;
        }
        int isSuccess = ByteUtils.toUnsignedInt(responseData[3]);
        // Success requires a 7-byte reply of type 0x0A with status 0x02, and anything else is
        // treated as a parse error.
        if (isSuccess != 0x2) {
            onDataParseError(responseData);
            return;
        }
        onComplete();
	}

}
