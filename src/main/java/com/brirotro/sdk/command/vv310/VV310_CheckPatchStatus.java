/*
 * Parses a device status reply into a PatchStatusInfo holding battery, lead and sampling flags,
 * work mode and upload state, and delivers it under "data". Replies shorter than 10 bytes, or not
 * of packet type 14, go to onDataParseError. Battery decoding is handed to the device master's
 * data receive handler.
 */
package com.brirotro.sdk.command.vv310;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.base.BaseCheckPatchStatus;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;
import com.brirotro.sdk.model.WorkMode;

import java.util.HashMap;
import java.util.Map;

public class VV310_CheckPatchStatus extends BaseCheckPatchStatus {

	public VV310_CheckPatchStatus(Device device, CommandRequest commandRequest, Callback callback) {
		super(device, commandRequest, callback);
	}

	@Override
	public void onResponse(byte[] responseData) {
		if (responseData == null || responseData.length < 10) {
			onDataParseError(responseData);
			return;
		}
		int packetType = ByteUtils.toUnsignedInt(responseData[2]);
		if (packetType != 14) {
			onDataParseError(responseData);
			return;
		}
		Map<String, Object> response = new HashMap<>();
		PatchStatusInfo patchstatusinfo = new PatchStatusInfo();
		//battery
		byte battery = responseData[4];
		byte charging = responseData[5];
		byte[] bytes = {responseData[6], responseData[7]};
		// The battery level, the charging flag and the two bytes at 6 and 7 are passed on as read,
		// and parseBatteryInfo decides their meaning.
		patchstatusinfo.batteryInfo = getEcgDeviceMaster().getDataReceiveHandler().parseBatteryInfo(battery, charging, bytes);

		// Lead and sampling flags are read only from 11-byte replies, so a 10-byte reply leaves
		// them unset. Bit 0x01 set means lead on, while sampling is true when bit 0x02 is clear,
		// so flag 0x01 gives leadOn and sampling both true.
		if (responseData.length == 11) {
			int modeFlag = responseData[8] & 0xff;
			patchstatusinfo.leadOn = (modeFlag & 0x01) == 0x01;
			patchstatusinfo.sampling = (modeFlag & 0x02) != 0x02;
		}
		int byte3 = ByteUtils.toUnsignedInt(responseData[3]);
		// Codes 0 to 3 map straight to WorkMode 0 to 3, while 4 and 5 report modes 1 and 3 with
		// uploading set. Other codes leave mode and uploading as PatchStatusInfo created them.
		switch (byte3) {
			case 0:
				patchstatusinfo.mode = WorkMode.valueOf(0);
				patchstatusinfo.uploading = false;
				break;
			case 1:
				patchstatusinfo.mode = WorkMode.valueOf(1);
				patchstatusinfo.uploading = false;
				break;
			case 2:
				patchstatusinfo.mode = WorkMode.valueOf(2);
				patchstatusinfo.uploading = false;
				break;
			case 3:
				patchstatusinfo.mode = WorkMode.valueOf(3);
				patchstatusinfo.uploading = false;
				break;
			case 4:
				patchstatusinfo.mode = WorkMode.valueOf(1);
				patchstatusinfo.uploading = true;
				break;
			case 5:
				patchstatusinfo.mode = WorkMode.valueOf(3);
				patchstatusinfo.uploading = true;
				break;
		}
		response.put("data", patchstatusinfo);
		onComplete(response);
	}

}
