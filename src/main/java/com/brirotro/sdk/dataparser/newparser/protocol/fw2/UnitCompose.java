/*
 * Splits a frame of length-prefixed blocks into acceleration, ECG, temperature-and-steps and
 * acceleration-offset units, then merges them into one result map. parse walks the frame and reads
 * a two-byte length for each block. It copies the block body, which starts with the type byte, and
 * dispatches on that byte to a helper that builds a unit and stores it in a field or in the sorted
 * acceleration list. getResult is meant to run after parse and combines whatever units were
 * stored.
 */
package com.brirotro.sdk.dataparser.newparser.protocol.fw2;

import org.apache.commons.lang3.ArrayUtils;

import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.dataparser.newparser.metaparser.MetaType;
import com.brirotro.sdk.dataparser.newparser.metaparser.TemperatureAndSteps;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsDataParser;
import com.brirotro.sdk.dataparser.newparser.protocol.AbsProtocol;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class UnitCompose implements Serializable {

    public static final String TAG = "UnitCompose";
    /**
     * Transient, so a deserialized instance has a null protocol, and parsing ECG or 0x70 blocks
     * would then fail.
     */
    transient AbsProtocol protocol;
    public UnitEcg ecg;

    public ArrayList<UnitAcc> accList = new ArrayList<>();

    public TemperatureAndSteps temperatureAndSteps;

    public UnitAccOffset accOffset;

    public UnitCompose(AbsProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Re-sorts after every insert, so blocks arriving as blockNum 3 then 1 end up as 1, 3; equal
     * numbers keep insertion order because Collections.sort is stable.
     */
    public void addAcc(UnitAcc unit) {
        accList.add(unit);
        Collections.sort(accList, new Comparator<UnitAcc>() {
            @Override
            public int compare(UnitAcc o1, UnitAcc o2) {
                return o1.blockNum - o2.blockNum;
            }
        });
    }

    /**
     * Later puts win: separate acceleration blocks replace the ECG unit's own acc and accFrequency
     * entries, and temperature-and-steps entries, added last, override any same key.
     */
    public Map<String, Object> getResult() {
        Map<String, Object> resultMap = new HashMap<>();
        if (ecg != null && ecg.result != null) {
            resultMap.putAll(ecg.result);
        }
        if (!ListUtils.isEmpty(accList)) {
            // The lowest-numbered block's frequency stands for all blocks.
            int accFrequency = accList.get(0).accFrequency;
            Motion[] allAcc = new Motion[0];
            for (int i = 0; i < accList.size(); i++) {
                Motion[] oneUnitAccList = accList.get(i).acc;
                // addAll makes a new array but keeps the same Motion objects, so setOffset below
                // also changes the samples inside each UnitAcc.
                allAcc = ArrayUtils.addAll(allAcc, oneUnitAccList);
            }
            if (accOffset != null && accOffset.offset != null) {
                // A mismatch is only logged; offsets are still applied pairwise up to the shorter
                // length, e.g. 50 samples and 48 offsets leave the last 2 unchanged.
                if (allAcc.length != accOffset.length) {
                    LogUtils.w("length not match, time = " + resultMap.get(DataType.DataKey.time) + ", accOffset.length = " + accOffset.length + ", acc.length = " + allAcc.length);
                }
                int[] offset = accOffset.offset;
                for (int i = 0; i < allAcc.length && i < offset.length; i++) {
                    allAcc[i].setOffset(offset[i]);
                }
                resultMap.put(DataType.DataKey.accOffset, accOffset);

            }
            resultMap.put(DataType.DataKey.acc, allAcc);
            resultMap.put(DataType.DataKey.accFrequency, accFrequency);
        }
        if (temperatureAndSteps != null) {
            resultMap.putAll(temperatureAndSteps.getResult());
        }
        return resultMap;
    }

    public void parse(byte[] bytes) {
        // Needs two length bytes plus a type byte; shorter input throws instead of giving an empty
        // result.
        if (bytes.length < 3) {
            throw new RuntimeException("too short lenTypeBytes, length = " + bytes.length);
        }
        int startPos = 0;
        int len = ByteUtils.byte2UnsignedInt(bytes[0], bytes[1]);
        while (len > 0) {
            // The body begins after the two length bytes and len counts the type byte, e.g.
            // startPos 0 and len 10 give body bytes 2 to 11 and the next header at 12.
            int typePos = startPos + 2;
            int typeEnd = typePos + len;
            // A block running past the array end stops parsing; blocks already stored are kept.
            if (typeEnd > bytes.length) {
                break;
            }

            byte type = bytes[typePos];
            byte[] bodyBytes = Arrays.copyOfRange(bytes, typePos, typeEnd);
            switch (type & 0xFF) {
                case 0x0A:
                case 0x19:
                case 0x32:
                case 0x7D:
                    addAcc(parseAccBlock(type, len, bodyBytes, 0));
                    break;
                case 0x6B:
                case 0x6C:
                    setEcg(parseEcgBlock(len, bodyBytes, 0));
                    break;
                case 0x70:
                    // Accepts only the type byte plus nine data bytes, which are copied from body
                    // offset 1; other lengths are logged and skipped.
                    if (len != 10) {
                        LogUtils.d(TAG, LogCommon.getPrefix(protocol.getDevice()) + ", error 0x70 len = " + len);
                    } else {
                        temperatureAndSteps = (TemperatureAndSteps) protocol.parseType(MetaType.temperatureAndSteps, AbsDataParser.contactBytes(new byte[0], bodyBytes, 1, 9));
                    }
                    break;
                case 0x47:
                    // The sixth body byte picks the layout: 6 means an offset block, anything else
                    // acceleration.
                    if ((bodyBytes[5] & 0xFF) != 6) {
                        addAcc(parseAccBlock(type, len, bodyBytes, 0));
                    } else {
                        setAccOffset(parseOffsetBlock(len, bodyBytes, 0));
                    }
                    break;
                case 0x49: {
                    setAccOffset(parseOffsetBlock(len, bodyBytes, 0));
                }
                default:
                    break;
            }
            // the next block header starts right after this block
            startPos = typeEnd;

            // Ends when fewer than two bytes remain for a length header; a zero length ends it via
            // the while condition.
            if (startPos + 1 >= bytes.length) {
                break;
            }
            len = ByteUtils.byte2UnsignedInt(bytes[startPos], bytes[startPos + 1]);
        }
    }

    public UnitAcc parseAccBlock(byte type, int len, byte[] accBytes, int startPos) {
        UnitAcc unit = new UnitAcc(type);
        unit.parse(len, accBytes, startPos);
        return unit;
    }

    public UnitEcg parseEcgBlock(int len, byte[] accBytes, int startPos) {
        UnitEcg unit = new UnitEcg(protocol);
        unit.parse(len, accBytes, startPos);
        return unit;
    }

    public UnitAccOffset parseOffsetBlock(int len, byte[] accBytes, int startPos) {
        UnitAccOffset unit = new UnitAccOffset();
        unit.parse(len, accBytes, startPos);
        return unit;
    }

    /**
     * A later offset block replaces an earlier one, so only the last is applied.
     */
    public void setAccOffset(UnitAccOffset accOffset) {
        this.accOffset = accOffset;
    }

    public void setEcg(UnitEcg ecg) {
        this.ecg = ecg;
    }
}
