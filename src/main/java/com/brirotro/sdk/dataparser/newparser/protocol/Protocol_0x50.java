package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.model.Device;

/** Protocol 0x50: the packet layout and parsing of protocol 0x49 under its own header. */
public class Protocol_0x50 extends Protocol_0x49 {
    public static final String VERSION = "0x50";
    public static final int[] versionCode = {0x50};

    public Protocol_0x50(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    @Override
    public int[] getProtocolVersionCode() {
        return versionCode;
    }
}
