package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.model.Device;

/** The buffer of one packet of protocol 0x47: the fw2 packet layout of Data_0x46. */
public class Data_0x47 extends Data_0x46 {

    public Data_0x47(Device device, AbsProtocol protocol) {
        super(device, protocol);
    }
}
