package com.brirotro.sdk.command.vv330;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.command.vv310.VV310_CheckPatchStatus;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.PatchStatusInfo;

import java.util.Map;

/**
 * The status of a VV330-family patch: the status packet (14) of the VV310, with one more byte
 * after the lead/sampling flags (byte 9) holding the stream switches: bit 0 the patch's baseline
 * filter open, bit 1 real-time data sent, bit 2 real-time channel on, bit 3 real-time data also
 * saved to flash, bit 4 flash channel on. A packet without that byte reports the streams off and
 * leaves the baseline unknown.
 */
public class VV330_CheckPatchStatus extends VV310_CheckPatchStatus {

    private byte[] response;

    public VV330_CheckPatchStatus(Device device, CommandRequest commandRequest, Callback callback) {
        super(device, commandRequest, callback);
    }

    @Override
    public void onResponse(byte[] responseData) {
        response = responseData;
        super.onResponse(responseData);
    }

    @Override
    public void onComplete(Map<String, Object> map) {
        PatchStatusInfo info = map == null ? null : (PatchStatusInfo) map.get("data");
        if (info != null) {
            int switches = 0;
            if (response != null && response.length == 12) {
                int modeFlag = response[8] & 0xFF;
                info.leadOn = (modeFlag & 0x01) == 0x01;
                info.sampling = (modeFlag & 0x02) != 0x02;
                switches = response[9] & 0xFF;
                info.baseLineAlgoOpen = (switches & 0x01) != 0;
            }
            info.RTSDataSend = (switches & 0x02) != 0;
            info.RTSChannelEnable = (switches & 0x04) != 0;
            info.RTSDataSaveToFlash = (switches & 0x08) != 0;
            info.flashChannelEnable = (switches & 0x10) != 0;
        }
        super.onComplete(map);
    }
}
