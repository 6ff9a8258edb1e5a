/*
 * Gives the Protocol_0x70_0xf0 parsing the version name "0x70" and both header codes; the
 * constructor hands device, ack handler and frame callback to the parent, which does all the
 * parsing.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.common.Protocol_0x70_0xf0;
import com.brirotro.sdk.model.Device;

/** The Protocol_0x70_0xf0 frame layout under header 0x70 and 0xf0 (the high bit marks flash data). */
public class Protocol_0x70 extends Protocol_0x70_0xf0 {
    public static final String VERSION = "0x70";
    /**
     * Both codes sit in one array, so this single protocol reports the plain and the high-bit
     * header alike.
     */
    public static final int[] versionCode = {0x70, 0xf0};

    public Protocol_0x70(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
