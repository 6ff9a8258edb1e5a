/*
 * Builds the request that switches a device to one of four WorkMode values and parses the device's
 * acknowledgement. getRequestData reads the mode from params and writes it as code 0 to 3 after
 * the fixed bytes 255, 254 and command byte 0x02, then hands the buffer to initCheckSum.
 * onResponse accepts only a 7-byte reply of packet type 0x0A and reports the confirmed mode under
 * "type".
 */
package com.brirotro.sdk.command.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.WorkMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Switch patch to Mode
 */
public class SwitchMode extends RealCommand {

	private static final String KEY_mode = "mode";
	private WorkMode mode;

	public SwitchMode(Device device, CommandRequest commandRequest, Callback callback) {
		super(device, commandRequest, callback);
	}

	@Override
	public byte[] getRequestData() {
		// The cast relies on isParameterOK having checked that the value is a WorkMode, and the
		// value is also kept in the field.
		mode = (WorkMode) params.get(KEY_mode);
		int[] data = new int[6];
		data[0] = 255;
		data[1] = 254;
		data[2] = 0x02;
		switch (mode) {
			case ZERO_ECGACC:
				data[3] = 0x00;
				break;
			case ONE_RRIACC:
				data[3] = 0x01;
				break;
			case TWO_RRIECG:
				data[3] = 0x02;
				break;
			case THREE_RRI:
				data[3] = 0x03;
				break;
		}
		initCheckSum(data);
		return ByteUtils.intArray2ByteArray(data);
	}

	@Override
	public int getType() {
		return 2008;
	}

	@Override
	public boolean isParameterOK() {
		return isTypeParameterOK(WorkMode.class, params.get(KEY_mode), KEY_mode);
	}

	@Override
	public void onResponse(byte[] responseData) {
		Map<String, Object> response = new HashMap<>();
		if (responseData == null || responseData.length != 7) {
			onDataParseError(responseData);
			return;
		}
		int packetType = ByteUtils.toUnsignedInt(responseData[2]);
		if (packetType != 0x0A) {
			onDataParseError(responseData);
			return;
		}
		int statusFlag = ByteUtils.toUnsignedInt(responseData[3]);
		WorkMode mode;
		// Reply status codes are offset by three from the request codes, so a mode sent as 0x01
		// (ONE_RRIACC) is confirmed as 0x04. Any other status leaves the map empty, yet onComplete
		// still runs.
		switch (statusFlag) {
			case 0x03:
				mode = WorkMode.ZERO_ECGACC;
				response.put("type", mode);
				break;
			case 0x04:
				mode = WorkMode.ONE_RRIACC;
				response.put("type", mode);
				break;
			case 0x05:
				mode = WorkMode.TWO_RRIECG;
				response.put("type", mode);
				break;
			case 0x06:
				mode = WorkMode.THREE_RRI;
				response.put("type", mode);
				break;
		}
		onComplete(response);
	}
}
