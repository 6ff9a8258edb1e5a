/*
 * Maps an unsigned protocol header byte to the protocol object that parses its frames. The
 * constructor builds one AckHandler for the device and hands it, with the same FrameCallback, to
 * every protocol. It then registers each protocol under every code in that protocol's versionCode
 * array. Lookups mask the header with 0xFF before comparing, so headers above 0x7F can match. Ack
 * settings and chain starts are forwarded to the shared AckHandler, and destroy tears down each
 * registered entry before the AckHandler.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.exception.NotSupportProtocolException;
import com.brirotro.sdk.model.Device;

import java.util.HashMap;
import java.util.Map;

public class ProtocolMap {
    /**
     * Keyed by unsigned header value; a protocol object appears once for each code it registers.
     */
    private Map<Integer, com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol> protocolMap = new HashMap<>();
    /**
     * Shared by every registered protocol, so stopping or restarting its chain from one protocol
     * affects all of them.
     */
    private com.brirotro.sdk.dataparser.newparser.protocol.AckHandler mAckHandler;

    public ProtocolMap(Device device, FrameCollector.FrameCallback callback) {
        // Created first because every protocol constructor below takes it.
        mAckHandler = new com.brirotro.sdk.dataparser.newparser.protocol.AckHandler(device);
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x30.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x30(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x31.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x31(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x35.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x35(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x36.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x36(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x40_0x41.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x40_0x41(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x42.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x42(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x43.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x43(device, mAckHandler, callback));
        registerProtocol(Protocol_0x64.versionCode,
                new Protocol_0x64(device, mAckHandler, callback));
        registerProtocol(Protocol_0x65.versionCode,
                new Protocol_0x65(device, mAckHandler, callback));
        registerProtocol(Protocol_0x66.versionCode,
                new Protocol_0x66(device, mAckHandler, callback));
        registerProtocol(Protocol_0x67.versionCode,
                new Protocol_0x67(device, mAckHandler, callback));
        registerProtocol(Protocol_0x6b.versionCode,
                new Protocol_0x6b(device, mAckHandler, callback));
        registerProtocol(Protocol_0xeb.versionCode,
                new Protocol_0xeb(device, mAckHandler, callback));
        registerProtocol(Protocol_0x69.versionCode,
                new Protocol_0x69(device, mAckHandler, callback));
        registerProtocol(Protocol_0x6c.versionCode,
                new Protocol_0x6c(device, mAckHandler, callback));
        registerProtocol(Protocol_0x70.versionCode,
                new Protocol_0x70(device, mAckHandler, callback));
        registerProtocol(Protocol_0x46.versionCode,
                new Protocol_0x46(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x47.versionCode,
                new Protocol_0x47(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x48.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x48(device, mAckHandler, callback));
        registerProtocol(Protocol_0x49.versionCode,
                new Protocol_0x49(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x50.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x50(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x51.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x51(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x52.versionCode,
                new com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x52(device, mAckHandler, callback));
        registerProtocol(com.brirotro.sdk.dataparser.newparser.protocol.Protocol_0x53.versionCode,
                new Protocol_0x53(device, mAckHandler, callback));
    }
    /**
     * HashMap.put replaces, so if two protocols list the same code, the one registered later wins.
     */
    private void registerProtocol(int[] protocolCode, com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol protocol) {
        for (int i = 0; i < protocolCode.length; i++) {
            protocolMap.put(protocolCode[i], protocol);
        }
    }

    public void destroy() {
        // Walks entries, not distinct objects: a protocol registered under several codes gets
        // destroy once per code.
        for (Map.Entry<Integer, com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol> absProtocolEntry : protocolMap.entrySet()) {
            absProtocolEntry.getValue().destroy();
        }
        // Quits the shared ack thread, so nothing can post to it after this.
        mAckHandler.destroy();
    }

    public com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol getProtocol(byte protocolHeader) throws NotSupportProtocolException {
        // Worked case: header byte 0xEB is -21 as a Java byte. Masking gives 235, which matches
        // key 0xeb, whereas the raw value would match no key.
        int protocolValue = protocolHeader & 0xFF;
        for (Map.Entry<Integer, com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol> protocolEntry : protocolMap.entrySet()) {
            // The Integer key is unboxed for the comparison, so equal values match even outside
            // the Integer cache range.
            if (protocolEntry.getKey() == protocolValue) {
                return protocolEntry.getValue();
            }
        }
        // An unregistered header raises NotSupportProtocolException rather than returning null.
        throw new NotSupportProtocolException("not support protocol, protocol header: "
                + ByteUtils.byteToString(new byte[]{protocolHeader}));
    }

    /**
     * Returns the matching key itself, boxed, and throws in the same case as getProtocol.
     */
    public Integer getProtocolKey(byte protocolHeader) throws NotSupportProtocolException {
        int protocolValue = protocolHeader & 0xFF;
        for (Integer key : protocolMap.keySet()) {
            if (key == protocolValue) {
                return key;
            }
        }
        throw new NotSupportProtocolException("not support protocol, protocol header: "
                + ByteUtils.byteToString(new byte[]{protocolHeader}));
    }

    public boolean isAutoAck() {
        // Reads the flag from the shared AckHandler, so it reflects any setAutoAck call made
        // through any holder of that handler.
        return mAckHandler.isAutoAck();
    }

    /**
     * Uses the same match as getProtocol but answers false instead of throwing.
     */
    public boolean isDataFrame(byte protocolHeader) {
        int protocolValue = protocolHeader & 0xFF;
        for (Integer key : protocolMap.keySet()) {
            if (key == protocolValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decided by the header value alone, whatever is registered.
     */
    public boolean isOldProtocol(byte protocolHeader) {
        int protocolValue = protocolHeader & 0xFF;
        return protocolValue == 0x30 || protocolValue == 0x31;
    }

    /**
     * Toggles allowAck on the shared handler, which gates every chained ack for all protocols.
     */
    public void setAutoAck(boolean autoAck) {
        mAckHandler.setAutoAck(autoAck);
    }

    /**
     * Only the sign of errorCode matters. Above zero starts the error chain (operate 1, error
     * count kept); zero or less starts the ok chain (operate 0, error count reset). Both send at
     * once and then about every 3000 ms.
     */
    public void startAckRunnable(long errorCode, long offsetSeconds, long interval) {
        if (errorCode > 0) {
            mAckHandler.startErrorRunnable();
        } else {
            mAckHandler.startOkRunnable();
        }
    }
}
