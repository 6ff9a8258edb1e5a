/*
 * Converts sensor samples between the in-memory SampleData model and the FlatBuffers
 * FBS_SampleData table, one sample or an array of samples at a time. Reading copies the identity
 * fields onto SampleData and gathers the remaining fields into a map keyed by DataType.DataKey,
 * which is merged into the sample's extras. Writing walks the same keys in reverse.
 * serializeSampleDataForOffset first creates every string, vector, wrapper and nested table in a
 * shared FlatBufferBuilder, then opens the FBS_SampleData table and adds the prepared offsets and
 * scalars. The public byte-array methods wrap a buffer around these two halves, or finish a
 * builder around them.
 */
package com.brirotro.sdk.open.proto.flatbuffer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.IntVector;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_ETEResult;
import com.brirotro.sdk.model.proto.flatbuffer.FBS_Motion;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Boolean;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Double;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Float;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Integer;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_Long;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_SampleData;
import com.brirotro.sdk.model.proto.flatbuffer.v2.FBS_SampleDataArray;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields, so nothing is kept between calls; each call works on
 * its own builder or buffer, or on the one the caller passes in.
 */
public class V2_FBS_SampleDataUtils {

    /**
     * Builds a SampleData from an already located FBS_SampleData table. Identity fields and time
     * go straight onto the object. Everything else comes from deserializeMapFromFBSMessage and is
     * added to extras with putAll, which replaces any entry with the same key.
     */
    public static SampleData deserializeSampleData(FBS_SampleData sampleData) {
        SampleData data = new SampleData();

        data.setId(sampleData.id());
        data.deviceID = sampleData.deviceId();
        data.deviceName = sampleData.deviceName();
        data.deviceSN = sampleData.deviceSn();
        // serializeSampleDataForOffset writes this field as DeviceModel's ordinal, so reordering
        // the enum's constants changes the numbers written for new buffers.
        data.deviceModel = DeviceModel.valueOf(sampleData.deviceModel());

        // Time is also put into the map under DataKey.time by the helper below.
        data.setTime(sampleData.time());

        Map<String, Object> map = deserializeMapFromFBSMessage(sampleData);
        data.extras.putAll(map);
        return data;
    }

    /**
     * Entry point for a finished buffer. ByteBuffer.wrap shares the array without copying, and
     * getRootAs reads the root table from the buffer's start. The bytes must be a finished
     * FBS_SampleData buffer such as serializeSampleData returns. A buffer from
     * serializeSampleDataArray has an FBS_SampleDataArray root and needs
     * deserializeSampleDataArray instead.
     */
    public static SampleData deserializeSampleData(byte[] data) {
        return deserializeSampleData(FBS_SampleData.getRootAsFBS_SampleData(ByteBuffer.wrap(data)));
    }

    /**
     * Copies each ETE value from the flat table into the matching ETEResult field;
     * serializeEteResult is the inverse. A new ETE field has to be added to both methods.
     */
    public static ETEResult deserializeEteResult(FBS_ETEResult fbs_eteResult) {
        ETEResult result = new ETEResult();
        result.dataTimeStamp = fbs_eteResult.dataTimeStamp();
        result.ETEcorrectedHr = fbs_eteResult.etecorrectedHr();
        result.ETEartifactPercent = fbs_eteResult.eteartifactPercent();
        result.ETEminimalHr = fbs_eteResult.eteminimalHr();
        result.ETEmaximalHr = fbs_eteResult.etemaximalHr();
        result.ETEepoc = fbs_eteResult.eteepoc();
        result.ETEtrainingLoadPeak = fbs_eteResult.etetrainingLoadPeak();
        result.ETEtrainingEffect = fbs_eteResult.etetrainingEffect();
        result.ETEenergyExpenditure = fbs_eteResult.eteenergyExpenditure();
        result.ETEenergyExpenditureCumulative = fbs_eteResult.eteenergyExpenditureCumulative();
        result.ETEmaximalMET = fbs_eteResult.etemaximalMet();
        result.ETEmaximalMETminutes = fbs_eteResult.etemaximalMetminutes();
        result.ETErelaxStressIntensity = fbs_eteResult.eterelaxStressIntensity();
        result.ETEcurrentState = fbs_eteResult.etecurrentState();
        result.ETEstressBalance = fbs_eteResult.etestressBalance();
        result.ETErespirationRate = fbs_eteResult.eterespirationRate();
        result.ETEactivityScore = fbs_eteResult.eteactivityScore();
        result.ETEsleepQualityIndex = fbs_eteResult.etesleepQualityIndex();
        result.ETEmaxSleepQualityIndex = fbs_eteResult.etemaxSleepQualityIndex();
        result.ETEsleepStart = fbs_eteResult.etesleepStart();
        result.ETEsleepEnd = fbs_eteResult.etesleepEnd();
        result.ETEmaximalMETpercentage = fbs_eteResult.etemaximalMetpercentage();
        result.ETEmeanMAD = fbs_eteResult.etemeanMad();
        result.ETEsleepEndCandidate = fbs_eteResult.etesleepEndCandidate();
        return result;
    }

    /**
     * Gathers the optional parts of a sample into a map. Optional scalars are stored as small
     * wrapper tables, so a null accessor means the writer left the field out, and the key is then
     * not put. A present wrapper yields its boxed value(). Arrays are copied into Java arrays and
     * are skipped when absent or empty.
     */
    private static Map<String, Object> deserializeMapFromFBSMessage(FBS_SampleData data) {
        Map<String, Object> map = new HashMap<>();

        // time is put with no presence check, unlike the wrapped fields, so the map always has
        // this key. That includes a buffer where the writer skipped time because SampleData.time
        // was null; the value is then whatever the accessor returns for an unset field.
        map.put(DataType.DataKey.time, data.time());

        // The writer stores receiveTime and sensorBlocks as FBS_Long wrappers, so value() is a
        // long boxed into the map.
        if (data.receiveTime() != null) {
            map.put(DataType.DataKey.receiveTime, data.receiveTime().value());
        }

        if (data.sensorBlocks() != null) {
            map.put(DataType.DataKey.sensorBlocks, data.sensorBlocks().value());
        }

        if (data.leadOn() != null) {
            map.put(DataType.DataKey.leadOn, data.leadOn().value());
        }

        if (data.crc() != null) {
            map.put(DataType.DataKey.crc, data.crc().value());
        }

        if (data.flash() != null) {
            map.put(DataType.DataKey.flash, data.flash().value());
        }

        if (data.activity() != null) {
            map.put(DataType.DataKey.activity, data.activity().value());
        }

        if (data.activityState() != null) {
            map.put(DataType.DataKey.activityState, data.activityState().value());
        }

        if (data.activityScore() != null) {
            map.put(DataType.DataKey.activityScore, data.activityScore().value());
        }

        if (data.magnification() != null) {
            map.put(DataType.DataKey.magnification, data.magnification().value());
        }

        // Vectors are copied element by element into a fresh int[] because the IntVector view
        // points into the buffer. An absent or zero-length vector leaves DataKey.ecg out of the
        // map, which matches the writer, since it never writes an empty ecg array.
        IntVector ecgarr = data.ecgArrayVector();
        if (ecgarr != null && ecgarr.length() > 0) {
            int length = ecgarr.length();
            int[] ecgs = new int[length];
            for (int i = 0; i < length; i++) {
                ecgs[i] = ecgarr.get(i);
            }

            map.put(DataType.DataKey.ecg, ecgs);
        }

        // Acceleration time offsets are decoded before the motions because they are not stored in
        // the map on their own; they are attached to the acc Motion objects below. accOffsets
        // stays null when the vector is absent or empty.
        IntVector accOffsetArr = data.accTimeOffsetArrayVector();
        int[] accOffsets = null;
        if (accOffsetArr != null && accOffsetArr.length() > 0) {
            int length = accOffsetArr.length();

            accOffsets = new int[length];
            for (int i = 0; i < length; i++) {
                int accOffset = accOffsetArr.get(i);
                accOffsets[i] = accOffset;
            }
        }

        FBS_Motion.Vector accArrVector = data.accArrayVector();
        if (accArrVector != null && accArrVector.length() > 0) {
            int length = accArrVector.length();

            Motion[] accs = new Motion[length];

            // Offsets pair with motions by index up to the shorter length. With 5 motions and 3
            // offsets, length1 = 3, so motions 0 to 2 get setOffset and motions 3 and 4 keep the
            // offset Motion starts with. With 3 motions and 5 offsets, the last two offsets are
            // ignored.
            if (accOffsets != null) {
                int length1 = Math.min(length, accOffsets.length);
                for (int i = 0; i < length; i++) {
                    FBS_Motion motion = accArrVector.get(i);
                    Motion acc = deserializeMotion(motion);
                    accs[i] = acc;
                    if (i < length1) {
                        acc.setOffset(accOffsets[i]);
                    }
                }
            } else {
                // No offsets were sent, so each Motion is built only from x, y and z.
                for (int i = 0; i < length; i++) {
                    FBS_Motion motion = accArrVector.get(i);
                    Motion acc = deserializeMotion(motion);
                    accs[i] = acc;
                }
            }
            map.put(DataType.DataKey.acc, accs);
        }

        // The minor acceleration vector is decoded like acc but never receives time offsets.
        FBS_Motion.Vector accMinorArrVector = data.accMinorArrayVector();
        if (accMinorArrVector != null && accMinorArrVector.length() > 0) {
            int length = accMinorArrVector.length();
            Motion[] accMinors = new Motion[length];
            for (int i = 0; i < length; i++) {
                FBS_Motion motion = accMinorArrVector.get(i);
                Motion accMinor = deserializeMotion(motion);
                accMinors[i] = accMinor;
            }
            map.put(DataType.DataKey.accMinor, accMinors);
        }

        IntVector rriarr = data.rriArrayVector();
        if (rriarr != null && rriarr.length() > 0) {
            int length = rriarr.length();
            int[] rris = new int[length];
            for (int i = 0; i < length; i++) {
                rris[i] = rriarr.get(i);
            }
            map.put(DataType.DataKey.rri, rris);
        }

        IntVector rwlarr = data.rwlArrayVector();
        if (rwlarr != null && rwlarr.length() > 0) {
            int length = rwlarr.length();
            int[] rwls = new int[length];
            for (int i = 0; i < length; i++) {
                rwls[i] = rwlarr.get(i);
            }
            map.put(DataType.DataKey.rwl, rwls);
        }

        // The writer rounds a Float rr to an Integer before storing it, so a fractional rr comes
        // back as a whole number here.
        if (data.rr() != null) {
            map.put(DataType.DataKey.rr, data.rr().value());
        }

        if (data.hr() != null) {
            map.put(DataType.DataKey.hr, data.hr().value());
        }

        if (data.rmssd() != null) {
            map.put(DataType.DataKey.rmssd, data.rmssd().value());
        }

        // bp has no wrapper table. It is a plain string field, and the accessor's String is stored
        // directly when present.
        if (data.bp() != null) {
            map.put(DataType.DataKey.bp, data.bp());
        }

        if (data.avRr() != null) {
            map.put(DataType.DataKey.avRR, data.avRr().value());
        }

        // Temperatures are written with FBS_Float wrappers, so these values come back as Float.
        if (data.temperature() != null) {
            map.put(DataType.DataKey.temperature, data.temperature().value());
        }

        // The ETE result is a nested table. It is converted to an ETEResult and stored under
        // DataKey.EEAlgo, the same key the writer reads it from.
        if (data.eteResult() != null) {
            map.put(DataType.DataKey.EEAlgo, deserializeEteResult(data.eteResult()));
        }

        if (data.accAccuracy() != null) {
            map.put(DataType.DataKey.accAccuracy, data.accAccuracy().value());
        }

        if (data.ecgFrequency() != null) {
            map.put(DataType.DataKey.ecgFrequency, data.ecgFrequency().value());
        }

        if (data.accFrequency() != null) {
            map.put(DataType.DataKey.accFrequency, data.accFrequency().value());
        }

        // protocol, hwVer and fwVer are put without a presence check. FlatBuffers string accessors
        // return null for an unset field, so these keys are always in the map, possibly with a
        // null value, which HashMap accepts.
        map.put(DataType.DataKey.protocol, data.protocol());

        map.put(DataType.DataKey.hwVer, data.hwVer());

        map.put(DataType.DataKey.fwVer, data.fwVer());

        if (data.battery() != null) {
            map.put(DataType.DataKey.battery, data.battery().value());
        }

        if (data.deviceBattery() != null) {
            map.put(DataType.DataKey.deviceBattery, data.deviceBattery().value());
        }

        // deviceInfo follows the same rule as the version strings above: the key is always put,
        // with null when the field was not written.
        map.put(DataType.DataKey.deviceInfo, data.deviceInfo());

        if (data.accTemperature() != null) {
            map.put(DataType.DataKey.accTemperature, data.accTemperature().value());
        }

        if (data.chipTemperature() != null) {
            map.put(DataType.DataKey.chipTemperature, data.chipTemperature().value());
        }

        if (data.accActivity() != null) {
            map.put(DataType.DataKey.accActivity, data.accActivity().value());
        }

        if (data.accStepOffset() != null) {
            map.put(DataType.DataKey.accStepOffset, data.accStepOffset().value());
        }

        if (data.accStepTotal() != null) {
            map.put(DataType.DataKey.accStepTotal, data.accStepTotal().value());
        }

        if (data.rssi() != null) {
            map.put(DataType.DataKey.rssi, data.rssi().value());
        }

        // Mode fields are plain ints rather than wrappers, so 0 stands for "not set", and a mode
        // whose number is 0 is never put into the map. Non-zero numbers are turned back into
        // DataStreamMode with forNumber, the inverse of the getNumber used when writing; dataMode
        // uses the same enum.
        if (data.dataStreamMode() != 0) {
            map.put(DataType.DataKey.dataStreamMode, DataStreamMode.forNumber(data.dataStreamMode()));
        }

        if (data.dataMode() != 0) {
            map.put(DataType.DataKey.dataMode, DataStreamMode.forNumber(data.dataMode()));
        }

        if (data.tempCompensation() != null) {
            map.put(DataType.DataKey.tempCompensation, data.tempCompensation().value());
        }

        if (data.tempInCompensation() != null) {
            map.put(DataType.DataKey.tempInCompensation, data.tempInCompensation().value());
        }

        // Same copy pattern as ecg, except that length() is read from the vector on each pass.
        IntVector denoiseEcgArray = data.denoiseEcgArrayVector();
        if (denoiseEcgArray != null && denoiseEcgArray.length() > 0) {
            int[] denoiseEcg = new int[denoiseEcgArray.length()];
            for (int i = 0; i < denoiseEcgArray.length(); i++) {
                denoiseEcg[i] = denoiseEcgArray.get(i);
            }
            map.put(DataType.DataKey.denoiseEcg, denoiseEcg);
        }

        // snr is written with an FBS_Double wrapper and comes back as a Double.
        if (data.snr() != null) {
            map.put(DataType.DataKey.snr, data.snr().value());
        }

        if (data.noise() != null) {
            map.put(DataType.DataKey.noise, data.noise().value());
        }

        if (data.posture() != null) {
            map.put(DataType.DataKey.posture, data.posture().value());
        }

        if (data.rawSkinTemperature() != null) {
            map.put(DataType.DataKey.rawSkinTemperature, data.rawSkinTemperature().value());
        }

        if (data.displayBodyTemperature() != null) {
            map.put(DataType.DataKey.displayBodyTemperature, data.displayBodyTemperature().value());
        }

        if (data.calibratedTemp() != null) {
            map.put(DataType.DataKey.calibratedTemp, data.calibratedTemp().value());
        }

        // rawTemp is a plain string field like bp, so its String is stored as is.
        if (data.rawTemp() != null) {
            map.put(DataType.DataKey.rawTemp, data.rawTemp());
        }

        return map;
    }

    /**
     * Only the three axis values are carried. A Motion's time offset travels separately in the acc
     * time offset vector.
     */
    public static Motion deserializeMotion(FBS_Motion fbs_motion) {
        return new Motion(fbs_motion.x(), fbs_motion.y(), fbs_motion.z());
    }

    /**
     * Decodes a buffer whose root is FBS_SampleDataArray. Each element is a full FBS_SampleData
     * table, turned into a SampleData by the single-table overload and kept in the same order. An
     * empty datas vector yields a zero-length array.
     */
    public static SampleData[] deserializeSampleDataArray(byte[] datas) {
        FBS_SampleDataArray sampleDataArray = FBS_SampleDataArray.getRootAsFBS_SampleDataArray(ByteBuffer.wrap(datas));
        SampleData[] sampleDatas = new SampleData[sampleDataArray.datasLength()];
        for (int i = 0; i < sampleDataArray.datasLength(); i++) {
            FBS_SampleData data = sampleDataArray.datas(i);
            sampleDatas[i] = V2_FBS_SampleDataUtils.deserializeSampleData(data);
        }

        return sampleDatas;
    }

    /**
     * Writes one FBS_ETEResult table with the generated create helper and returns its offset for
     * the parent table. The arguments are positional, so their order must match the helper's
     * parameter list exactly; two same-typed fields swapped here would still compile. Must be
     * called before the parent's startTable, as serializeSampleDataForOffset does.
     */
    public static int serializeEteResult(FlatBufferBuilder builder, ETEResult result) {
        int __root = FBS_ETEResult.createFBS_ETEResult(
                builder,
                result.dataTimeStamp,
                result.ETEcorrectedHr,
                result.ETEartifactPercent,
                result.ETEminimalHr,
                result.ETEmaximalHr,
                result.ETEepoc,
                result.ETEtrainingLoadPeak,
                result.ETEtrainingEffect,
                result.ETEenergyExpenditure,
                result.ETEenergyExpenditureCumulative,
                result.ETEmaximalMET,
                result.ETEmaximalMETminutes,
                result.ETErelaxStressIntensity,
                result.ETEcurrentState,
                result.ETEstressBalance,
                result.ETErespirationRate,
                result.ETEactivityScore,
                result.ETEsleepQualityIndex,
                result.ETEmaxSleepQualityIndex,
                result.ETEsleepStart,
                result.ETEsleepEnd,
                result.ETEmaximalMETpercentage,
                result.ETEmeanMAD,
                result.ETEsleepEndCandidate
        );
        return __root;
    }

    /**
     * Builds one sample in a new builder and finishes it with the sample table as root.
     * sizedByteArray copies only the used region, from the builder's current position to the end,
     * and deserializeSampleData(byte[]) reads the result.
     */
    public static byte[] serializeSampleData(SampleData data) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        builder.finish(serializeSampleDataForOffset(builder, data));
        return builder.sizedByteArray();
    }

    /**
     * Writes all samples into one shared builder. Each serializeSampleDataForOffset call completes
     * its table before the next starts, since FlatBuffers allows only one object under
     * construction at a time. A null datas throws on datas.length; an empty array gives an array
     * table with an empty vector.
     */
    public static byte[] serializeSampleDataArray(SampleData[] datas) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] sampleData = new int[datas.length];
        for (int i = 0; i < datas.length; i++) {
            int sampleDatai = serializeSampleDataForOffset(builder, datas[i]);
            sampleData[i] = sampleDatai;
        }
        // The vector of table offsets can be created only after every element exists, and the
        // array table only after the vector, hence this order after the loop. The offsets keep the
        // input order, so datas(i) reads back datas[i].
        int __vector = FBS_SampleDataArray.createDatasVector(builder, sampleData);
        FBS_SampleDataArray.startFBS_SampleDataArray(builder);
        FBS_SampleDataArray.addDatas(builder, __vector);
        int sampleArray = FBS_SampleDataArray.endFBS_SampleDataArray(builder);
        builder.finish(sampleArray);

        return builder.sizedByteArray();
    }

    /**
     * Writes one FBS_SampleData table into the caller's builder and returns its offset without
     * finishing the buffer, so the table can serve as a root or as a vector element. It first
     * creates every string, vector, wrapper and nested table, keeping each offset in a nullable
     * local, where null means the field is left out. Then it opens the table and adds only the
     * prepared offsets and set scalars. Most getData results are cast straight to one type, so a
     * value of another type throws ClassCastException.
     */
    public static int serializeSampleDataForOffset(FlatBufferBuilder builder, SampleData sampleData) {
        // deviceID is written for every sample, with no emptiness check, unlike deviceName and
        // deviceSN below.
        int deviceIdOffset = builder.createString(sampleData.deviceID);

        // deviceName and deviceSN are skipped when StringUtils.isEmpty holds, so an empty name is
        // read back through the accessor as an unset string.
        Integer deviceNameOffset = null;
        if (!StringUtils.isEmpty(sampleData.deviceName)) {
            deviceNameOffset = builder.createString(sampleData.deviceName);
        }

        Integer deviceSNOffset = null;
        if (!StringUtils.isEmpty(sampleData.deviceSN)) {
            deviceSNOffset = builder.createString(sampleData.deviceSN);
        }

        // hasData decides presence. The value is wrapped in an FBS_Long table so the reader can
        // tell a missing field (null accessor) from a stored value.
        Integer receiveTimeOffset = null;
        if (sampleData.hasData(DataType.DataKey.receiveTime)) {
            receiveTimeOffset = FBS_Long.createFBS_Long(builder, (Long) sampleData.getData(DataType.DataKey.receiveTime));
        }

        Integer sensorBlocksOffset = null;
        if (sampleData.hasData(DataType.DataKey.sensorBlocks)) {
            sensorBlocksOffset = FBS_Long.createFBS_Long(builder, (Long) sampleData.getData(DataType.DataKey.sensorBlocks));
        }

        Integer leadOnOffset = null;
        if (sampleData.hasData(DataType.DataKey.leadOn)) {
            leadOnOffset = FBS_Boolean.createFBS_Boolean(builder, (Boolean) sampleData.getData(DataType.DataKey.leadOn));
        }

        Integer crcOffset = null;
        if (sampleData.hasData(DataType.DataKey.crc)) {
            crcOffset = FBS_Boolean.createFBS_Boolean(builder, (Boolean) sampleData.getData(DataType.DataKey.crc));
        }

        Integer flashOffset = null;
        if (sampleData.hasData(DataType.DataKey.flash)) {
            flashOffset = FBS_Boolean.createFBS_Boolean(builder, (Boolean) sampleData.getData(DataType.DataKey.flash));
        }

        Integer activityOffset = null;
        if (sampleData.hasData(DataType.DataKey.activity)) {
            activityOffset = FBS_Boolean.createFBS_Boolean(builder, (Boolean) sampleData.getData(DataType.DataKey.activity));
        }

        Integer activityStateOffset = null;
        if (sampleData.hasData(DataType.DataKey.activityState)) {
            activityStateOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.activityState));
        }

        // activityScore may be held as a Double or an Integer. A Double is truncated toward zero
        // by intValue, so 87.9 becomes 87 and -2.5 becomes -2, while an Integer is kept as is. Any
        // other type leaves score null.
        Integer activityScoreOffset = null;
        if (sampleData.hasData(DataType.DataKey.activityScore)) {
            Object obj = sampleData.getData(DataType.DataKey.activityScore);
            Integer score = null;
            if (obj instanceof Double) {
                score = ((Double) obj).intValue();
            } else if (obj instanceof Integer) {
                score = (Integer) obj;
            }
            activityScoreOffset = FBS_Integer.createFBS_Integer(builder, score);
        }

        Integer magnificationOffset = null;
        if (sampleData.hasData(DataType.DataKey.magnification)) {
            magnificationOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.magnification));
        }

        // Arrays are written only when the key is present and the array is non-null and non-empty.
        // A zero-length ecg array is dropped, and the reader then has no ecg key.
        Integer ecgarrOffset = null;
        if (sampleData.hasData(DataType.DataKey.ecg)) {
            int[] valuesI = (int[]) sampleData.getData(DataType.DataKey.ecg);
            if (valuesI != null && valuesI.length > 0) {
                ecgarrOffset = FBS_SampleData.createEcgArrayVector(builder, valuesI);
            }
        }

        // Each Motion becomes its own FBS_Motion table built from x, y and z; the tables' offsets
        // are collected and then turned into a vector. Motion offsets are not written here; the
        // time offsets come from the separate DataKey.accOffset array.
        Integer accarrOffset = null;
        if (sampleData.hasData(DataType.DataKey.acc)) {
            Motion[] values = (Motion[]) sampleData.getData(DataType.DataKey.acc);
            if (values != null && values.length > 0) {
                int[] motions = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    Motion motion = values[i];
                    int mo = FBS_Motion.createFBS_Motion(builder, motion.getX(), motion.getY(), motion.getZ());
                    motions[i] = mo;
                }
                accarrOffset = FBS_SampleData.createAccArrayVector(builder, motions);
            }
        }

        // Built the same way as acc, with one FBS_Motion table per element.
        Integer accminorOffset = null;
        if (sampleData.hasData(DataType.DataKey.accMinor)) {
            Motion[] values = (Motion[]) sampleData.getData(DataType.DataKey.accMinor);
            if (values != null && values.length > 0) {
                int[] motions = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    Motion motion = values[i];
                    int mo = FBS_Motion.createFBS_Motion(builder, motion.getX(), motion.getY(), motion.getZ());
                    motions[i] = mo;
                }
                accminorOffset = FBS_SampleData.createAccArrayVector(builder, motions);
            }
        }

        // Written to the acc time offset vector. The reader does not put this array back under
        // DataKey.accOffset; instead it pairs the values by index with the acc motions through
        // setOffset.
        Integer accOffsetOffset = null;
        if (sampleData.hasData(DataType.DataKey.accOffset)) {
            int[] values = (int[]) sampleData.getData(DataType.DataKey.accOffset);
            if (values != null && values.length > 0) {
                accOffsetOffset = FBS_SampleData.createAccTimeOffsetArrayVector(builder, values);
            }
        }

        Integer rriarrOffset = null;
        if (sampleData.hasData(DataType.DataKey.rri)) {
            int[] values = (int[]) sampleData.getData(DataType.DataKey.rri);
            if (values != null && values.length > 0) {
                rriarrOffset = FBS_SampleData.createRriArrayVector(builder, values);
            }
        }

        Integer rwlarrOffset = null;
        if (sampleData.hasData(DataType.DataKey.rwl)) {
            int[] values = (int[]) sampleData.getData(DataType.DataKey.rwl);
            if (values != null && values.length > 0) {
                rwlarrOffset = FBS_SampleData.createRwlArrayVector(builder, values);
            }
        }

        // rr may be held as an Integer or a Float. The Integer cast is tried first; when it fails,
        // the value is read as a Float and rounded, so 12.6f is written as 13 and 12.4f as 12. A
        // value of any other type makes the cast in the catch block throw out of this method.
        Integer rrOffset = null;
        if (sampleData.hasData(DataType.DataKey.rr)) {
            try {
                rrOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.rr));
            } catch (Exception e) {
                rrOffset = FBS_Integer.createFBS_Integer(builder, Math.round((Float) sampleData.getData(DataType.DataKey.rr)));
            }
        }

        Integer hrOffset = null;
        if (sampleData.hasData(DataType.DataKey.hr)) {
            hrOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.hr));
        }

        Integer rmssdOffset = null;
        if (sampleData.hasData(DataType.DataKey.rmssd)) {
            rmssdOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.rmssd));
        }

        // bp is written as a plain string rather than a wrapper table, matching the reader, which
        // takes the string accessor directly.
        Integer bpOffset = null;
        if (sampleData.hasData(DataType.DataKey.bp)) {
            bpOffset = builder.createString((String) sampleData.getData(DataType.DataKey.bp));
        }

        Integer avrrOffset = null;
        if (sampleData.hasData(DataType.DataKey.avRR)) {
            avrrOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.avRR));
        }

        // Temperature values must be held as Float; a Double under this key fails the cast.
        Integer temperatureOffset = null;
        if (sampleData.hasData(DataType.DataKey.temperature)) {
            temperatureOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.temperature));
        }

        // The ETE result is a nested table, so like every other object it is built before the
        // parent table is opened. A null result under a present key is skipped.
        Integer eepOffset = null;
        if (sampleData.hasData(DataType.DataKey.EEAlgo)) {
            ETEResult result = (ETEResult) sampleData.getData(DataType.DataKey.EEAlgo);
            if (result != null) {
                eepOffset = serializeEteResult(builder, result);
            }
        }

        Integer accAccuracyOffset = null;
        if (sampleData.hasData(DataType.DataKey.accAccuracy)) {
            accAccuracyOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.accAccuracy));
        }

        Integer ecgFrequencyOffset = null;
        if (sampleData.hasData(DataType.DataKey.ecgFrequency)) {
            ecgFrequencyOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.ecgFrequency));
        }

        Integer accFrequencyOffset = null;
        if (sampleData.hasData(DataType.DataKey.accFrequency)) {
            accFrequencyOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.accFrequency));
        }

        // Protocol and version strings are written only when present. The reader still puts their
        // keys, with null, when they are absent.
        Integer protocolOffset = null;
        if (sampleData.hasData(DataType.DataKey.protocol)) {
            protocolOffset = builder.createString((String) sampleData.getData(DataType.DataKey.protocol));
        }

        Integer hwVerOffset = null;
        if (sampleData.hasData(DataType.DataKey.hwVer)) {
            hwVerOffset = builder.createString((String) sampleData.getData(DataType.DataKey.hwVer));
        }

        Integer fwVerOffset = null;
        if (sampleData.hasData(DataType.DataKey.fwVer)) {
            fwVerOffset = builder.createString((String) sampleData.getData(DataType.DataKey.fwVer));
        }

        Integer batteryOffset = null;
        if (sampleData.hasData(DataType.DataKey.battery)) {
            batteryOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.battery));
        }

        Integer deviceBatteryOffset = null;
        if (sampleData.hasData(DataType.DataKey.deviceBattery)) {
            deviceBatteryOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.deviceBattery));
        }

        Integer deviceInfoOffset = null;
        if (sampleData.hasData(DataType.DataKey.deviceInfo)) {
            deviceInfoOffset = builder.createString((String) sampleData.getData(DataType.DataKey.deviceInfo));
        }

        Integer accTemperatureOffset = null;
        if (sampleData.hasData(DataType.DataKey.accTemperature)) {
            accTemperatureOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.accTemperature));
        }

        Integer chipTemperatureOffset = null;
        if (sampleData.hasData(DataType.DataKey.chipTemperature)) {
            chipTemperatureOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.chipTemperature));
        }

        Integer accActivityOffset = null;
        if (sampleData.hasData(DataType.DataKey.accActivity)) {
            accActivityOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.accActivity));
        }

        Integer accStepOffsetOffset = null;
        if (sampleData.hasData(DataType.DataKey.accStepOffset)) {
            accStepOffsetOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.accStepOffset));
        }

        Integer accStepTotalOffset = null;
        if (sampleData.hasData(DataType.DataKey.accStepTotal)) {
            accStepTotalOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.accStepTotal));
        }

        Integer rssiOffset = null;
        if (sampleData.hasData(DataType.DataKey.rssi)) {
            rssiOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.rssi));
        }

        // The modes are scalar fields, so no object is built here. The enum is only kept until the
        // table is open, where its getNumber is added.
        DataStreamMode dataStreamModeOffset = null;
        if (sampleData.hasData(DataType.DataKey.dataStreamMode)) {
            dataStreamModeOffset = (DataStreamMode) sampleData.getData(DataType.DataKey.dataStreamMode);
        }

        DataStreamMode dataModeOffset = null;
        if (sampleData.hasData(DataType.DataKey.dataMode)) {
            dataModeOffset = (DataStreamMode) sampleData.getData(DataType.DataKey.dataMode);
        }

        Integer tempCompensationOffset = null;
        if (sampleData.hasData(DataType.DataKey.tempCompensation)) {
            tempCompensationOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.tempCompensation));
        }

        Integer tempInCompensationOffset = null;
        if (sampleData.hasData(DataType.DataKey.tempInCompensation)) {
            tempInCompensationOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.tempInCompensation));
        }

        Integer denoiseEcgOffset = null;
        if (sampleData.hasData(DataType.DataKey.denoiseEcg)) {
            int[] values = (int[]) sampleData.getData(DataType.DataKey.denoiseEcg);
            if (values != null && values.length > 0) {
                denoiseEcgOffset = FBS_SampleData.createDenoiseEcgArrayVector(builder, values);
            }
        }

        Integer snrOffset = null;
        if (sampleData.hasData(DataType.DataKey.snr)) {
            snrOffset = FBS_Double.createFBS_Double(builder, (Double) sampleData.getData(DataType.DataKey.snr));
        }

        Integer noiseOffset = null;
        if (sampleData.hasData(DataType.DataKey.noise)) {
            noiseOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.noise));
        }

        Integer postureOffset = null;
        if (sampleData.hasData(DataType.DataKey.posture)) {
            postureOffset = FBS_Integer.createFBS_Integer(builder, (Integer) sampleData.getData(DataType.DataKey.posture));
        }

        Integer rawSkinTemperatureOffset = null;
        if (sampleData.hasData(DataType.DataKey.rawSkinTemperature)) {
            rawSkinTemperatureOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.rawSkinTemperature));
        }

        Integer displayBodyTemperatureOffset = null;
        if (sampleData.hasData(DataType.DataKey.displayBodyTemperature)) {
            displayBodyTemperatureOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.displayBodyTemperature));
        }

        Integer calibratedTempOffset = null;
        if (sampleData.hasData(DataType.DataKey.calibratedTemp)) {
            calibratedTempOffset = FBS_Float.createFBS_Float(builder, (Float) sampleData.getData(DataType.DataKey.calibratedTemp));
        }

        Integer rawTempOffset = null;
        if (sampleData.hasData(DataType.DataKey.rawTemp)) {
            rawTempOffset = builder.createString((String) sampleData.getData(DataType.DataKey.rawTemp));
        }

        // number of fields in the FBS_SampleData table
        int __root = 57;
        // From here to endFBS_SampleData, only scalars and the offsets made above are added.
        // Creating a string, vector or table in this section would break FlatBuffers' rule of one
        // object under construction at a time.
        builder.startTable(__root);

        // id and deviceId are added for every sample; all other fields are conditional.
        FBS_SampleData.addId(builder, sampleData.id);
        FBS_SampleData.addDeviceId(builder, deviceIdOffset);

        if (deviceNameOffset != null) {
            FBS_SampleData.addDeviceName(builder, deviceNameOffset);
        }

        if (deviceSNOffset != null) {
            FBS_SampleData.addDeviceSn(builder, deviceSNOffset);
        }

        // The model is stored as ordinal(), its position in the DeviceModel declaration, not as a
        // name.
        if (sampleData.deviceModel != null) {
            FBS_SampleData.addDeviceModel(builder, sampleData.deviceModel.ordinal());
        }

        // time is a scalar, written only when non-null.
        if (sampleData.time != null) {
            FBS_SampleData.addTime(builder, sampleData.time);
        }

        if (receiveTimeOffset != null) {
            FBS_SampleData.addReceiveTime(builder, receiveTimeOffset);
        }

        if (sensorBlocksOffset != null) {
            FBS_SampleData.addSensorBlocks(builder, sensorBlocksOffset);
        }

        if (leadOnOffset != null) {
            FBS_SampleData.addLeadOn(builder, leadOnOffset);
        }

        if (crcOffset != null) {
            FBS_SampleData.addCrc(builder, crcOffset);
        }

        if (flashOffset != null) {
            FBS_SampleData.addFlash(builder, flashOffset);
        }

        if (activityOffset != null) {
            FBS_SampleData.addActivity(builder, activityOffset);
        }

        if (activityStateOffset != null) {
            FBS_SampleData.addActivityState(builder, activityStateOffset);
        }

        if (activityScoreOffset != null) {
            FBS_SampleData.addActivityScore(builder, activityScoreOffset);
        }

        if (magnificationOffset != null) {
            FBS_SampleData.addMagnification(builder, magnificationOffset);
        }

        if (ecgarrOffset != null) {
            FBS_SampleData.addEcgArray(builder, ecgarrOffset);
        }

        if (accarrOffset != null) {
            FBS_SampleData.addAccArray(builder, accarrOffset);
        }

        if (accminorOffset != null) {
            FBS_SampleData.addAccMinorArray(builder, accminorOffset);
        }

        if (accOffsetOffset != null) {
            FBS_SampleData.addAccTimeOffsetArray(builder, accOffsetOffset);
        }

        if (rriarrOffset != null) {
            FBS_SampleData.addRriArray(builder, rriarrOffset);
        }

        if (rwlarrOffset != null) {
            FBS_SampleData.addRwlArray(builder, rwlarrOffset);
        }

        if (rrOffset != null) {
            FBS_SampleData.addRr(builder, rrOffset);
        }

        if (hrOffset != null) {
            FBS_SampleData.addHr(builder, hrOffset);
        }

        if (rmssdOffset != null) {
            FBS_SampleData.addRmssd(builder, rmssdOffset);
        }

        if (bpOffset != null) {
            FBS_SampleData.addBp(builder, bpOffset);
        }

        if (avrrOffset != null) {
            FBS_SampleData.addAvRr(builder, avrrOffset);
        }

        if (temperatureOffset != null) {
            FBS_SampleData.addTemperature(builder, temperatureOffset);
        }

        if (eepOffset != null) {
            FBS_SampleData.addEteResult(builder, eepOffset);
        }

        if (accAccuracyOffset != null) {
            FBS_SampleData.addAccAccuracy(builder, accAccuracyOffset);
        }

        if (ecgFrequencyOffset != null) {
            FBS_SampleData.addEcgFrequency(builder, ecgFrequencyOffset);
        }

        if (accFrequencyOffset != null) {
            FBS_SampleData.addAccFrequency(builder, accFrequencyOffset);
        }

        if (protocolOffset != null) {
            FBS_SampleData.addProtocol(builder, protocolOffset);
        }

        if (hwVerOffset != null) {
            FBS_SampleData.addHwVer(builder, hwVerOffset);
        }

        if (fwVerOffset != null) {
            FBS_SampleData.addFwVer(builder, fwVerOffset);
        }

        if (batteryOffset != null) {
            FBS_SampleData.addBattery(builder, batteryOffset);
        }

        if (deviceBatteryOffset != null) {
            FBS_SampleData.addDeviceBattery(builder, deviceBatteryOffset);
        }

        if (deviceInfoOffset != null) {
            FBS_SampleData.addDeviceInfo(builder, deviceInfoOffset);
        }

        if (accTemperatureOffset != null) {
            FBS_SampleData.addAccTemperature(builder, accTemperatureOffset);
        }

        if (chipTemperatureOffset != null) {
            FBS_SampleData.addChipTemperature(builder, chipTemperatureOffset);
        }

        if (accActivityOffset != null) {
            FBS_SampleData.addAccActivity(builder, accActivityOffset);
        }

        if (accStepOffsetOffset != null) {
            FBS_SampleData.addAccStepOffset(builder, accStepOffsetOffset);
        }

        if (accStepTotalOffset != null) {
            FBS_SampleData.addAccStepTotal(builder, accStepTotalOffset);
        }

        if (rssiOffset != null) {
            FBS_SampleData.addRssi(builder, rssiOffset);
        }

        // Modes are stored as their numbers. The reader ignores 0, so a mode numbered 0 written
        // here does not come back.
        if (dataStreamModeOffset != null) {
            FBS_SampleData.addDataStreamMode(builder, dataStreamModeOffset.getNumber());
        }

        if (dataModeOffset != null) {
            FBS_SampleData.addDataMode(builder, dataModeOffset.getNumber());
        }

        if (tempCompensationOffset != null) {
            FBS_SampleData.addTempCompensation(builder, tempCompensationOffset);
        }

        if (tempInCompensationOffset != null) {
            FBS_SampleData.addTempInCompensation(builder, tempInCompensationOffset);
        }

        if (denoiseEcgOffset != null) {
            FBS_SampleData.addDenoiseEcgArray(builder, denoiseEcgOffset);
        }

        if (snrOffset != null) {
            FBS_SampleData.addSnr(builder, snrOffset);
        }

        if (noiseOffset != null) {
            FBS_SampleData.addNoise(builder, noiseOffset);
        }

        if (postureOffset != null) {
            FBS_SampleData.addPosture(builder, postureOffset);
        }

        if (rawSkinTemperatureOffset != null) {
            FBS_SampleData.addRawSkinTemperature(builder, rawSkinTemperatureOffset);
        }

        if (displayBodyTemperatureOffset != null) {
            FBS_SampleData.addDisplayBodyTemperature(builder, displayBodyTemperatureOffset);
        }

        if (calibratedTempOffset != null) {
            FBS_SampleData.addCalibratedTemp(builder, calibratedTempOffset);
        }

        if (rawTempOffset != null) {
            FBS_SampleData.addRawTemp(builder, rawTempOffset);
        }

        // Closes the table and returns its offset. The buffer is not finished here; that is left
        // to serializeSampleData, or to the array writer once its vector is built.
        int root = FBS_SampleData.endFBS_SampleData(builder);

        return root;
    }

}
