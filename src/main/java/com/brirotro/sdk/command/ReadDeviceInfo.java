package com.brirotro.sdk.command;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.base.ReadHelper;
import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.model.Device;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the patch's attribute table (type 1018) from the Device Information service. The table
 * is a comma-separated list of values in the order of DEVICE_INFO_KEY, e.g.
 * "VV330,256*59,25Hz,128Hz,BRIROTRO,2048,UNENC,HR"; the answer maps each key name to its value.
 */
public class ReadDeviceInfo extends RealCommand {

    public enum DEVICE_INFO_KEY {
        model,
        magnification,
        accSamplingFrequency,
        ecgSamplingFrequency,
        manufacturer,
        accSamplingAccuracy,
        encryption,
        hasHR
    }

    public ReadDeviceInfo(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void realExecute() {
        startTimer();
        ReadHelper.getInstance().readDeviceInfo(device, this);
    }

    @Override
    public void parseResponse(byte[] bs) {
        parse(bs);
    }

    @Override
    public void onResponse(byte[] data) {
        String table = new String(data, StandardCharsets.UTF_8).trim();
        String[] values = table.split(",");
        Map<String, Object> info = new HashMap<>();
        DEVICE_INFO_KEY[] keys = DEVICE_INFO_KEY.values();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            info.put(keys[i].toString(), values[i].trim());
        }
        onComplete(info);
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    @Override
    public int getType() {
        return 1018;
    }
}
