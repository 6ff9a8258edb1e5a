/*
 * Gives the Protocol_0x6b_0xeb parsing the version name "0x6b"; the constructor hands device, ack
 * handler and frame callback to the parent, which does all the parsing.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.common.Protocol_0x6b_0xeb;
import com.brirotro.sdk.model.Device;

/** The Protocol_0x6b_0xeb frame layout under header 0x6b (the high bit marks flash data). */
public class Protocol_0x6b extends Protocol_0x6b_0xeb {
    public static final String VERSION = "0x6b";
    /**
     * Only 0x6b is listed here; header 0xeb is reported by its own subclass of the same parent,
     * Protocol_0xeb.
     */
    public static final int[] versionCode = {0x6b};

    public Protocol_0x6b(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
