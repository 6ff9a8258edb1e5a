/*
 * Decodes one ECG block into a map of time, lead and activity flags, RR intervals, heart rate,
 * rwl, battery, embedded acceleration samples and ECG samples. parse reads fixed-width fields by
 * advancing an index, handing field decoding to the protocol's parseType and sample decoding to
 * FW2DataParser. getResult returns that map, which stays empty when the length check fails.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsDataParser;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UnitEcg implements Serializable {

    public static final String TAG = "UnitEcg";
    transient AbsProtocol protocol;
    public byte type;
    public long seconds;
    public long time;
    public int accFrequency;
    public int length;

    public Map<String, Object> result = new HashMap<>();

    public UnitEcg(AbsProtocol protocol) {
        this.protocol = protocol;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    /**
     * Accepts len from 169 to 312. Body layout from startPos: type 1, seconds 4, millis 2, status
     * 1, rri 10, hr 2, rwl 5, acc length 1, acc bytes, then ECG up to the block end.
     */
    public void parse(int len, byte[] lenTypeBytes, int startPos) {
        // take care of typeEnd = typeStart + length, real typeBytesLen = length - 1
        if (len < 160 + 9 || len > 303 + 9) {
            LogUtils.d(TAG, LogCommon.getPrefix(protocol.getDevice()) + ", error ecg unit typeBytesLen = " + len);
            return;
        }
        this.length = len;
        byte[] accBytes;
        int index = startPos;
        type = lenTypeBytes[index];
        // Fixed at 5 for every ECG block rather than read from the data.
        accFrequency = 5;
        index++;
        byte[] secondsBytes = AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 4);
        index += 4;
        seconds = (long) protocol.parseType(MetaType.seconds, secondsBytes);
        byte[] millisBytes = AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 2);
        int millis = (int) protocol.parseType(MetaType.millis, millisBytes);
        index += 2;
        // E.g. 100 seconds and 250 millis give 100250.
        time = (seconds) * 1000 + millis;

        boolean leadOn = (boolean) protocol.parseType(DataType.DataKey.leadOn, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 1));
        // Reads the same single status byte as leadOn; the two keys decode it separately.
        boolean activity = (boolean) protocol.parseType(DataType.DataKey.activity, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 1));
        index += 1;

        // The rri field covers body offsets 8 to 17; battery below reads offsets 9 and 10 from
        // inside it.
        int[] rr = (int[]) protocol.parseType(DataType.DataKey.rri, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 10));
        index += 10;

        // battery bytes lie inside the rri range
        int battery = (int) protocol.parseType(DataType.DataKey.battery, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, startPos + 9, 2));

        int hr = (int) protocol.parseType(DataType.DataKey.hr, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 2));
        index += 2;
        int[] rwl = (int[]) protocol.parseType(DataType.DataKey.rwl, AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, 5));
        index += 5;
        int accLen = ByteUtils.byte2UnsignedInt(lenTypeBytes[index]);
        index += 1;
        accBytes = AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, accLen);
        Motion[] accList = FW2DataParser.parseAcc(accBytes);
        index += accLen;
        // The constants sum to 26, the header bytes read before the acc samples, so len 200 with
        // accLen 30 leaves 144 ECG bytes from index 56 to the block end.
        int ecgLen = length - 1 - 3 - 7 - 14 - 1 - accLen;
        int[] ecg = FW2DataParser.parseEcg(AbsDataParser.contactBytes(new byte[0], lenTypeBytes, index, ecgLen));
        result.put(DataType.DataKey.time, time);

        result.put(DataType.DataKey.leadOn, leadOn);
        result.put(DataType.DataKey.activity, activity);
        result.put(DataType.DataKey.rri, rr);
        result.put(DataType.DataKey.hr, hr);
        result.put(DataType.DataKey.rwl, rwl);
        result.put(DataType.DataKey.acc, accList);
        result.put(DataType.DataKey.ecg, ecg);
        result.put(DataType.DataKey.battery, battery);
        if("0x51".equals(protocol.getProtocolVersion()) || "0x52".equals(protocol.getProtocolVersion()) || "0x53".equals(protocol.getProtocolVersion())) {
            // Offset 8 is the first rri byte; for these protocol versions a value of 1 flags a
            // firmware error.
            int num = ByteUtils.byte2UnsignedInt(lenTypeBytes[startPos + 8]);
            boolean fwError = num == 1;
            result.put(MetaType.fwError, fwError);
        }

        result.put(DataType.DataKey.accFrequency, accFrequency);
    }

}
