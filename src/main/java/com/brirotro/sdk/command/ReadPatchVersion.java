/*
 * Reads firmware and hardware version through ReadHelper, which answers into this command; the
 * bytes go to the inherited parse, and onResponse turns the text into a two-entry map for
 * onComplete.
 */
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
 * Reads firmware and hardware version (type 1016) from the Device Information service; the
 * answer holds "fwVersion" and "hwVersion".
 */
public class ReadPatchVersion extends RealCommand {

    public ReadPatchVersion(Device device, CommandRequest request, Callback callback) {
        super(device, request, callback);
    }

    @Override
    public void realExecute() {
        // The timer starts before the read is issued, so the time spent waiting on ReadHelper is
        // covered.
        startTimer();
        ReadHelper.getInstance().readFWVersion(device, this);
    }

    @Override
    public void parseResponse(byte[] bs) {
        parse(bs);
    }

    @Override
    public void onResponse(byte[] data) {
        // ReadHelper hands over "FW;HW"
        String[] versions = new String(data, StandardCharsets.UTF_8).split(";", 2);
        Map<String, Object> map = new HashMap<>();
        map.put("fwVersion", versions[0].trim());
        // The split limit of 2 keeps any later ';' inside hwVersion. Text with no ';' gives one
        // element, so "2.1.0" yields fwVersion "2.1.0" and hwVersion "".
        map.put("hwVersion", versions.length > 1 ? versions[1].trim() : "");
        onComplete(map);
    }

    @Override
    public byte[] getRequestData() {
        return new byte[0];
    }

    @Override
    public int getType() {
        return 1016;
    }
}
