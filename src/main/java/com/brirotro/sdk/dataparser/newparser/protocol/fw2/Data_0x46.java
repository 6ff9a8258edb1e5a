package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.model.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The buffer of one fw2 packet: the data bytes hold the content length (2 bytes), the content (a
 * sequence of units, each its length in 2 bytes and then type and body, read by UnitCompose) and
 * the CRC16 (2 bytes).
 */
public class Data_0x46 extends AbsDataFw2 {

    private UnitCompose compose;

    public Data_0x46(Device device, AbsProtocol protocol) {
        super(device, protocol);
    }

    @Override
    public void parse(AbsProtocol absProtocol) {
        compose = new UnitCompose(absProtocol);
        int contentLen = ByteUtils.byte2UnsignedInt(dataBytes[0], dataBytes[1]);
        int end = Math.min(2 + contentLen, dataBytes.length);
        compose.parse(Arrays.copyOfRange(dataBytes, 2, end));
    }

    @Override
    public Map<String, Object> getResult(boolean isLast) {
        return compose == null ? new HashMap<>() : compose.getResult();
    }
}
