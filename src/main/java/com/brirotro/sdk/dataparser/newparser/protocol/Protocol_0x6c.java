/*
 * Gives the Protocol_0x6c_0xec parsing the version name "0x6c" and both header codes; the
 * constructor hands device, ack handler and frame callback to the parent, which does all the
 * parsing.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.protocol.common.Protocol_0x6c_0xec;
import com.brirotro.sdk.model.Device;

/** The Protocol_0x6c_0xec frame layout under header 0x6c and 0xec (the high bit marks flash data). */
public class Protocol_0x6c extends Protocol_0x6c_0xec {
    public static final String VERSION = "0x6c";
    /**
     * Both codes sit in one array, so this single protocol reports the plain and the high-bit
     * header alike.
     */
    public static final int[] versionCode = {0x6c, 0xec};

    public Protocol_0x6c(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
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
