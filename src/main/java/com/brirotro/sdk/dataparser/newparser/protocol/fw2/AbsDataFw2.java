/*
 * Holds the buffers and sizes for one multi-frame transfer, where each frame has a 2-byte header
 * followed by data. Callers must call initData first, because it sets mtu, the frame count,
 * endIndex and totalLen, and resets both buffers. Each incoming frame is then passed to
 * contactBytes, and isEnd detects the last frame by its index. collectCRCInfo feeds the CRC input
 * and firmware CRC ranges into an AbsDataParser. Subclasses supply parse, getResult and, if
 * needed, their own total-length rule.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsDataParser;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.Map;

public abstract class AbsDataFw2 implements Serializable {

    /**
     * Number of data bytes across all frames, headers excluded, with the 2-byte CRC as the final
     * data bytes.
     */
    public int totalDataLen;
    /**
     * Number of bytes across all frames, headers included.
     */
    public int totalLen;
    public int mtu;
    public byte[] dataBytes;
    public byte[] totalBytes;
    public int endIndex;
    protected Device mDevice;
    protected AbsProtocol protocol;

    public AbsDataFw2(Device device, AbsProtocol protocol) {
        this.mDevice = device;
        this.protocol = protocol;
    }

    public boolean isCRCCrossFrame() {
        // True when the last frame holds a single data byte, so the 2-byte CRC straddles two
        // frames. For example, with mtu 20 and 37 data bytes, 37 % 18 = 1.
        return ((totalDataLen) % (mtu - 2)) == 1;
    }

    public abstract void parse(AbsProtocol absProtocol);


    public void initData(int offset, int mtu, int lenIndex) {
        // mtu must exceed 2, otherwise the modulo by splitLen below throws ArithmeticException.
        totalDataLen = getTotalDataLen(offset, mtu, lenIndex);
        this.mtu = mtu;
        // each frame carries a 2-byte header, leaving mtu - 2 data bytes
        int splitLen = mtu - 2;
        int yu = totalDataLen % splitLen;
        // With mtu 20 and 40 data bytes, 40 / 18 gives 2 with remainder 4, so there are 3 frames,
        // endIndex is 2 and totalLen is 40 + 3 × 2 = 46.
        int maxIndex = totalDataLen / splitLen;

        if (yu != 0) {
            maxIndex += 1;
        }
        endIndex = maxIndex - 1;
        dataBytes = new byte[0];
        totalLen = totalDataLen + maxIndex * 2;
        totalBytes = new byte[0];
    }

    protected int getTotalDataLen(int offset, int mtu, int lenIndex) {
        // The default rule adds 2 to offset and lenIndex and ignores mtu. Subclasses can override
        // it.
        return 2 + offset + lenIndex;
    }


    public abstract Map<String, Object> getResult(boolean isLast);

    public void contactBytes(byte[] temp) {
        // dataBytes receives the frame without its 2-byte header, while totalBytes keeps the whole
        // frame.
        dataBytes = AbsDataParser.contactBytes(dataBytes, temp, 2, temp.length - 2);
        totalBytes = AbsDataParser.contactBytes(totalBytes, temp, 0, temp.length);
    }

    public boolean isEnd(byte[] dataBytes) {
        return (dataBytes[1] & 0xff) == endIndex;
    }


    public void collectCRCInfo(AbsDataParser absDataParser) {
        if (isCRCCrossFrame()) {
            // With mtu 20 and 37 data bytes, totalLen is 43. The copy takes 41 bytes and zeroes
            // index 39, which is the last data byte of frame 1 and the CRC's first byte.
            byte[] bytes = new byte[totalLen - 2];
            System.arraycopy(totalBytes, 0, bytes, 0, bytes.length);
            bytes[bytes.length - 2] = 0;
            absDataParser.contactBytes(MetaType.crc16_bytes, bytes, 0, bytes.length);
        } else {
            // Without a split CRC, the input is every received byte except the final two, which
            // hold the CRC.
            absDataParser.contactBytes(MetaType.crc16_bytes, totalBytes, 0, totalLen - 2);
        }
        // The firmware CRC is read as the last two data bytes, found by offset in dataBytes rather
        // than by frame.
        absDataParser.contactBytes(MetaType.crc16_fw, dataBytes, this.totalDataLen -2 , 2);
    }
}
