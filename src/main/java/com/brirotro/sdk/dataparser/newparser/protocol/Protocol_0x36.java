/*
 * Reassembles one 0x36 record from packets indexed 0 to 30 by their second byte, following the
 * 0x30 layout through child 28. Child 29 adds five rwl bytes and the first crc16_fw byte, and
 * child 30 supplies the second byte, so the firmware CRC is split across the last two packets. acc
 * uses the one-byte parser. parse sets accFrequency to the number of decoded Motion samples,
 * falling back to 5.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import com.brirotro.sdk.dataparser.newparser.frameparser.FrameCollector;
import com.brirotro.sdk.dataparser.newparser.metaparser.ACCParser_1Bytes;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaParserManager;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.MapUtils;

import java.util.Map;

public class Protocol_0x36 extends AbsProtocol {

    public static final String VERSION = "0x36";
    public static final int[] versionCode = {0x36};

    /**
     * 0x1e is child 30, the final packet, which holds only a CRC byte.
     */
    private static final int sEndIndex = 0x1e;

    public Protocol_0x36(Device device, AckHandler ackHandler, FrameCollector.FrameCallback callback) {
        super(device, ackHandler, callback);
    }


    @Override
    protected void addDataFrame(byte[] packet) {
        // ecg totals 6 + 27 × 18 = 492 bytes, as in 0x30, and acc totals 3 + 12 + 8 = 23.
        int childIndex = packet[1] & 0xff;
        if (childIndex == 0) {
            contactBytes(MetaType.seconds, packet, 2, 4);
            contactBytes(DataType.DataKey.leadOn, packet, 6, 1);
            contactBytes(DataType.DataKey.activity, packet, 6, 1);
            contactBytes(DataType.DataKey.rri, packet, 7, 10);
            contactBytes(DataType.DataKey.acc, packet, 17, 3);
        } else if (childIndex == 1) {
            contactBytes(DataType.DataKey.acc, packet, 2, 12);
            contactBytes(DataType.DataKey.ecg, packet, 14, 6);
        } else if (2 <= childIndex && childIndex <= 28) {
            contactBytes(DataType.DataKey.ecg, packet, 2, 18);
        } else if (childIndex == 29) {
            contactBytes(DataType.DataKey.acc, packet, 2, 8);
            contactBytes(MetaType.millis, packet, 10, 2);
            contactBytes(DataType.DataKey.hr, packet, 12, 2);
            contactBytes(DataType.DataKey.rwl, packet, 14, 5);
            contactBytes(MetaType.crc16_fw, packet, 19, 1);

            // CRC coverage stops at byte 18, which excludes the crc16_fw byte at 19.
            contactBytes(MetaType.crc16_bytes, packet, 2, 17);
            return;
        } else if (childIndex == 30) {
            // Second crc16_fw byte; nothing from this packet is added to crc16_bytes.
            contactBytes(MetaType.crc16_fw, packet, 2, 1);
            return;
        } else {
            return;
        }

        contactBytes(MetaType.crc16_bytes, packet, 2, 18);
    }

    @Override
    public String getProtocolVersion() {
        return VERSION;
    }

    @Override
    public int[] getProtocolVersionCode() {
        return versionCode;
    }

    @Override
    protected void initParserManager(MetaParserManager parserManager) {
        super.initParserManager(parserManager);
        parserManager.putParser(DataType.DataKey.acc, new ACCParser_1Bytes());
    }

    @Override
    protected boolean isEnd(byte[] packet) {
        return (packet[1] & 0xff) == sEndIndex;
    }

    @Override
    protected boolean isStart(byte[] packet) {
        return (packet[1] & 0xff) == 0;
    }

    @Override
    protected Map<String, Object> parse(boolean isEnd, Map<String, byte[]> dataCache) {
        Map<String, Object> parse = super.parse(isEnd, dataCache);

        // The fallback of 5 applies whenever this lookup yields null.
        Motion[] motionArr = MapUtils.parserMapValue(parse, DataType.DataKey.acc, Motion[].class, null);
        parse.put(DataType.DataKey.accFrequency, motionArr == null
                ? 5 : motionArr.length);
        return parse;
    }

}
