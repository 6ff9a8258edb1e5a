/*
 * Turns a Gson JsonObject of device readings into a Map from key to typed Java value. parseDataMap
 * first copies the string, boolean and mapped number members through readPrimitiveMap. It then
 * checks a fixed list of keys from DataType and several device constant classes, and re-puts each
 * present one with a fixed conversion: Long, Integer, Float, Double, Boolean or String, arrays
 * built by the IDataDeserializer, an ETEResult deserialized by Gson, or a raw JsonObject or
 * JsonArray. A re-put replaces the value but keeps the key's first position in the LinkedHashMap,
 * so these fixed conversions win over what readPrimitiveMap chose. The other static methods look
 * up a key's class and turn JSON arrays into float, int or Motion arrays.
 */
package com.brirotro.sdk.model.common;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.vv200.VV200Constants;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.device.ws.WeightScaleConstants;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Holds only static methods and no fields, so calls share no state and each call builds and
 * returns its own map.
 */
public final class JsonDataParser {

    /**
     * Builds the map in two passes over the same object: first a generic primitive copy, then one
     * block per known key. The IDataDeserializer serves as the key-to-class mapper in the first
     * pass and as the array builder in the second. The context is used for ETEResult and is passed
     * on to the array builders. A key absent from jo is absent from the result. A failing
     * conversion in any block propagates out of the method, except in the rr and battery blocks,
     * which have fallbacks.
     */
    public static Map parseDataMap(IDataDeserializer dataDeserializer, JsonObject jo, Type typeOfT, JsonDeserializationContext context) {
        // Null input gives null rather than an empty map, so callers must check for it; an empty
        // object gives an empty map.
        if (jo == null || jo.isJsonNull()) return null;

        // This pass must come first: every later put for a key it already copied overwrites that
        // value in place. Unknown keys with string, boolean or mapped number values survive only
        // through this pass.
        Map<String, Object> map = readPrimitiveMap(jo, dataDeserializer);

        JsonElement jVal;
        // Always stored as Long, whatever class the key mapper gives time. A member that is JSON
        // null still passes has(), and getAsLong on JsonNull throws UnsupportedOperationException,
        // which nothing here catches; the same holds for every typed block below.
        if (jo.has(DataType.DataKey.time)) {
            jVal = jo.get(DataType.DataKey.time);
            Long time = jVal.getAsLong();
            map.put(DataType.DataKey.time, time);
        }
        // Also forced to Long, so a receive time such as 1700000000000 stays exact even if the
        // mapper lists it as a narrower type.
        if (jo.has(DataType.DataKey.receiveTime)) {
            jVal = jo.get(DataType.DataKey.receiveTime);
            Long receiveTime = jVal.getAsLong();
            map.put(DataType.DataKey.receiveTime, receiveTime);
        }
        // Gson reads a non-boolean primitive with Boolean.parseBoolean on its text, so a quoted
        // "true" gives true but a numeric 1 gives false.
        if (jo.has(DataType.DataKey.leadOn)) {
            jVal = jo.get(DataType.DataKey.leadOn);
            Boolean leadon = jVal.getAsBoolean();
            map.put(DataType.DataKey.leadOn, leadon);
        }
        if (jo.has(DataType.DataKey.crc)) {
            jVal = jo.get(DataType.DataKey.crc);
            Boolean crc = jVal.getAsBoolean();
            map.put(DataType.DataKey.crc, crc);
        }
        if (jo.has(DataType.DataKey.flash)) {
            jVal = jo.get(DataType.DataKey.flash);
            Boolean flash = jVal.getAsBoolean();
            map.put(DataType.DataKey.flash, flash);
        }
        if (jo.has(DataType.DataKey.activity)) {
            jVal = jo.get(DataType.DataKey.activity);
            Boolean activity = jVal.getAsBoolean();
            map.put(DataType.DataKey.activity, activity);
        }
        // getAsInt truncates a decimal instead of rounding: 2.9 gives 2.
        if (jo.has(DataType.DataKey.activityState)) {
            jVal = jo.get(DataType.DataKey.activityState);
            Integer activityState = jVal.getAsInt();
            map.put(DataType.DataKey.activityState, activityState);
        }
        if (jo.has(DataType.DataKey.activityScore)) {
            jVal = jo.get(DataType.DataKey.activityScore);
            Integer activityScore = jVal.getAsInt();
            map.put(DataType.DataKey.activityScore, activityScore);
        }

        if (jo.has(DataType.DataKey.posture)) {
            jVal = jo.get(DataType.DataKey.posture);
            Integer posture = jVal.getAsInt();
            map.put(DataType.DataKey.posture, posture);
        }

        // Read with getAsInt like the entries above it; a quoted "4" is parsed to 4, because Gson
        // parses string primitives with Integer.parseInt.
        if (jo.has(DataType.DataKey.magnification)) {
            jVal = jo.get(DataType.DataKey.magnification);
            Integer magnification = jVal.getAsInt();
            map.put(DataType.DataKey.magnification, magnification);
        }
        // getAsJsonArray throws IllegalStateException when the member is not an array. The array
        // and context go to the deserializer, which decides how each element becomes a Motion.
        if (jo.has(DataType.DataKey.acc)) {
            jVal = jo.get(DataType.DataKey.acc);
            JsonArray accArray = jVal.getAsJsonArray();
            Motion[] acc = dataDeserializer.parseMotionJsonArray(accArray, context);
            map.put(DataType.DataKey.acc, acc);

        }
        // Stored under accOffset even though the local variable is named acc; the acc entry above
        // is not touched.
        if (jo.has(DataType.DataKey.accOffset)) {
            jVal = jo.get(DataType.DataKey.accOffset);
            JsonArray accOffset = jVal.getAsJsonArray();

            int[] acc = dataDeserializer.parseIntJsonArray(accOffset, context);
            map.put(DataType.DataKey.accOffset, acc);
        }
        // readPrimitiveMap never copies arrays, so this block alone creates the ecg entry, which
        // is appended after the keys copied in the first pass.
        if (jo.has(DataType.DataKey.ecg)) {
            jVal = jo.get(DataType.DataKey.ecg);
            JsonArray ecgArray = jVal.getAsJsonArray();
            int[] ecg;
            ecg = dataDeserializer.parseIntJsonArray(ecgArray, context);
            map.put(DataType.DataKey.ecg, ecg);
        }

        if (jo.has(DataType.DataKey.denoiseEcg)) {
            jVal = jo.get(DataType.DataKey.denoiseEcg);
            JsonArray denoiseEcgArray = jVal.getAsJsonArray();
            int[] denoiseEcg = dataDeserializer.parseIntJsonArray(denoiseEcgArray, context);
            map.put(DataType.DataKey.denoiseEcg, denoiseEcg);
        }

        //unit: millivolt
        if (jo.has(DataType.DataKey.ecgInMillivolt)) {
            // Unlike the int arrays above, this one is built as float[], so fractional samples
            // such as 0.125 keep their fraction.
            jVal = jo.get(DataType.DataKey.ecgInMillivolt);
            JsonArray ecgArray = jVal.getAsJsonArray();

            float[] ecg = dataDeserializer.parseFloatJsonArray(ecgArray, context);
            map.put(DataType.DataKey.ecgInMillivolt, ecg);
        }

        //unit: millivolt
        if (jo.has(DataType.DataKey.smoothEcgInMillivolt)) {
            jVal = jo.get(DataType.DataKey.smoothEcgInMillivolt);
            JsonArray smoothEcgArray = jVal.getAsJsonArray();

            float[] smoothEcg = dataDeserializer.parseFloatJsonArray(smoothEcgArray, context);
            map.put(DataType.DataKey.smoothEcgInMillivolt, smoothEcg);
        }

        // Same int-array conversion as ecg; each of rri and rwl gets its own new array from the
        // deserializer.
        if (jo.has(DataType.DataKey.rri)) {
            jVal = jo.get(DataType.DataKey.rri);
            JsonArray rriArray = jVal.getAsJsonArray();
            int[] rri;
            rri = dataDeserializer.parseIntJsonArray(rriArray, context);
            map.put(DataType.DataKey.rri, rri);
        }
        if (jo.has(DataType.DataKey.rwl)) {
            jVal = jo.get(DataType.DataKey.rwl);
            JsonArray rwlArray = jVal.getAsJsonArray();
            int[] rwl;
            rwl = dataDeserializer.parseIntJsonArray(rwlArray, context);
            map.put(DataType.DataKey.rwl, rwl);
        }
        // Boxed to Integer by the put. A decimal is truncated here, so 72.6 gives 72, unlike rr
        // below, which rounds.
        if (jo.has(DataType.DataKey.hr)) {
            jVal = jo.get(DataType.DataKey.hr);
            int hr;
            hr = jVal.getAsInt();
            map.put(DataType.DataKey.hr, hr);
        }
        if (jo.has(DataType.DataKey.rmssd)) {
            jVal = jo.get(DataType.DataKey.rmssd);
            int rmssd;
            rmssd = jVal.getAsInt();
            map.put(DataType.DataKey.rmssd, rmssd);
        }
        if (jo.has(DataType.DataKey.rssi)) {
            jVal = jo.get(DataType.DataKey.rssi);
            Integer rssi = jVal.getAsInt();
            map.put(DataType.DataKey.rssi, rssi);
        }
        // getAsFloat also accepts a quoted number such as "36.5", since Gson applies
        // Float.parseFloat to string primitives. The value is narrowed from the JSON text to float
        // precision.
        if (jo.has(DataType.DataKey.accTemperature)) {
            jVal = jo.get(DataType.DataKey.accTemperature);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.accTemperature, t);
        }
        if (jo.has(DataType.DataKey.rawSkinTemperature)) {
            jVal = jo.get(DataType.DataKey.rawSkinTemperature);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.rawSkinTemperature, t);
        }
        if (jo.has(DataType.DataKey.displayBodyTemperature)) {
            jVal = jo.get(DataType.DataKey.displayBodyTemperature);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.displayBodyTemperature, t);
        }

        if (jo.has(DataType.DataKey.calibratedTemp)) {
            jVal = jo.get(DataType.DataKey.calibratedTemp);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.calibratedTemp, t);
        }

        if (jo.has(DataType.DataKey.chipTemperature)) {
            jVal = jo.get(DataType.DataKey.chipTemperature);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.chipTemperature, t);
        }

        // Each of the three acc step and activity counts is stored as a boxed Integer, whatever
        // the key mapper gave.
        if (jo.has(DataType.DataKey.accActivity)) {
            jVal = jo.get(DataType.DataKey.accActivity);
            int ecgAccActivity = jVal.getAsInt();
            map.put(DataType.DataKey.accActivity, ecgAccActivity);
        }

        if (jo.has(DataType.DataKey.accStepOffset)) {
            jVal = jo.get(DataType.DataKey.accStepOffset);
            int respAccStepOffset = jVal.getAsInt();
            map.put(DataType.DataKey.accStepOffset, respAccStepOffset);
        }

        if (jo.has(DataType.DataKey.accStepTotal)) {
            jVal = jo.get(DataType.DataKey.accStepTotal);
            int respAccStepTotal = jVal.getAsInt();
            map.put(DataType.DataKey.accStepTotal, respAccStepTotal);
        }

        // getAsString returns a number's text, so a numeric bp is still stored as a String; an
        // object or array of several values throws.
        if (jo.has(DataType.DataKey.bp)) {
            jVal = jo.get(DataType.DataKey.bp);
            String respBp = jVal.getAsString();
            map.put(DataType.DataKey.bp, respBp);
        }
        // rr may arrive as an integer or as a decimal; decimals are rounded
        if (jo.has(DataType.DataKey.rr)) {
            // The value is read as a number and rounded half up: 12.5 gives 13 and 12.4 gives 12.
            // If that read throws, it is read again as a float and rounded the same way. A failure
            // in the float read is not caught.
            try {
                jVal = jo.get(DataType.DataKey.rr);
                // Math.round on a double returns long, so the cast to int is needed to store an
                // Integer.
                Integer rr = (int) Math.round(jVal.getAsDouble());
                map.put(DataType.DataKey.rr, rr);
            } catch (Exception ex) {
                // Math.round on a float already returns int, so this path also stores an Integer
                // and the entry has the same type on both paths.
                jVal = jo.get(DataType.DataKey.rr);
                float rr = jVal.getAsFloat();
                map.put(DataType.DataKey.rr, Math.round(rr));
            }

        }
        // Prints a line to standard output each time the key is present, before any conversion.
        if (jo.has(DataType.DataKey.avRR)) {
            System.out.println("解析: avRR");
            jVal = jo.get(DataType.DataKey.avRR);

            // Arrays and objects skip both branches quietly. Only a Number that is an Integer or
            // Float instance is converted. Any other Number class, such as Double or Long, matches
            // neither branch, and the entry keeps what readPrimitiveMap stored, or stays absent.
            if (jVal.isJsonPrimitive()) {
                if (jVal.getAsNumber() instanceof Integer) {
                    jVal = jo.get(DataType.DataKey.avRR);
                    int avRR = jVal.getAsInt();
                    map.put(DataType.DataKey.avRR, avRR);
                } else if (jVal.getAsNumber() instanceof Float) {
                    jVal = jo.get(DataType.DataKey.avRR);
                    float avRR = jVal.getAsFloat();
                    // Rounded half up to an Integer: 15.5f gives 16 and 15.4f gives 15.
                    map.put(DataType.DataKey.avRR, Math.round(avRR));
                }
            }
        }

        // Stored as Float even when the JSON holds a whole number: 37 gives 37.0f.
        if (jo.has(DataType.DataKey.temperature)) {
            jVal = jo.get(DataType.DataKey.temperature);
            float t;
            t = jVal.getAsFloat();
            map.put(DataType.DataKey.temperature, t);
        }

        // The context hands the object to Gson's adapters for ETEResult. getAsJsonObject throws
        // IllegalStateException if the member is not an object.
        if (jo.has(DataType.DataKey.EEAlgo)) {
            jVal = jo.get(DataType.DataKey.EEAlgo);
            ETEResult eteResult = (ETEResult) context.deserialize(jVal.getAsJsonObject(), ETEResult.class);
            map.put(DataType.DataKey.EEAlgo, eteResult);
        }

        if (jo.has(DataType.DataKey.accAccuracy)) {
            jVal = jo.get(DataType.DataKey.accAccuracy);
            Integer accAccuracy = jVal.getAsInt();
            map.put(DataType.DataKey.accAccuracy, accAccuracy);
        }

        if (jo.has(DataType.DataKey.accFrequency)) {
            jVal = jo.get(DataType.DataKey.accFrequency);
            Integer accFrequency = jVal.getAsInt();
            map.put(DataType.DataKey.accFrequency, accFrequency);
        }

        if (jo.has(DataType.DataKey.ecgFrequency)) {
            jVal = jo.get(DataType.DataKey.ecgFrequency);
            Integer ecgFrequency = jVal.getAsInt();
            map.put(DataType.DataKey.ecgFrequency, ecgFrequency);
        }

        // The protocol, hwVer and fwVer values are always kept as text; a numeric version such as
        // 2 becomes the String "2".
        if (jo.has(DataType.DataKey.protocol)) {
            jVal = jo.get(DataType.DataKey.protocol);
            String protocol = jVal.getAsString();
            map.put(DataType.DataKey.protocol, protocol);
        }

        if (jo.has(DataType.DataKey.hwVer)) {
            jVal = jo.get(DataType.DataKey.hwVer);
            String hwVersion = jVal.getAsString();
            map.put(DataType.DataKey.hwVer, hwVersion);
        }

        // == fw version ==
        if (jo.has(DataType.DataKey.fwVer)) {
            jVal = jo.get(DataType.DataKey.fwVer);
            String fwVersion = jVal.getAsString();
            map.put(DataType.DataKey.fwVer, fwVersion);
        }

        // The only entry stored as Double, so it keeps full double precision.
        if (jo.has(DataType.DataKey.snr)) {
            jVal = jo.get(DataType.DataKey.snr);
            Double snr = jVal.getAsDouble();
            map.put(DataType.DataKey.snr, snr);
        }

        if (jo.has(DataType.DataKey.noise)) {
            jVal = jo.get(DataType.DataKey.noise);
            Integer noise = jVal.getAsInt();
            map.put(DataType.DataKey.noise, noise);
        }

        // A quoted "85" already passes getAsInt, since Gson parses string primitives, and 85.7 is
        // truncated to 85. If both reads throw, as with "85%", the error is swallowed and the key
        // keeps the String that readPrimitiveMap copied.
        if (jo.has(DataType.DataKey.battery)) {
            try {
                jVal = jo.get(DataType.DataKey.battery);
                Integer battery = jVal.getAsInt();
                map.put(DataType.DataKey.battery, battery);
            } catch (Exception ex) {
                try {
                    jVal = jo.get(DataType.DataKey.battery);
                    String sBattery = jVal.getAsString();
                    int battery = Integer.parseInt(sBattery);
                    map.put(DataType.DataKey.battery, battery);
                } catch (Exception ignored) {
                }
            }

        }

        // Stored as a boxed Integer; a decimal offset such as 5.5 is truncated to 5.
        if (jo.has(DataType.DataKey.timeZone)) {
            jVal = jo.get(DataType.DataKey.timeZone);
            int timeZone = jVal.getAsInt();
            map.put(DataType.DataKey.timeZone, timeZone);
        }

        if (jo.has(DataType.DataKey.deviceInfo)) {
            jVal = jo.get(DataType.DataKey.deviceInfo);
            String deviceInfo = jVal.getAsString();
            map.put(DataType.DataKey.deviceInfo, deviceInfo);
        }
        // Keys from the device constant classes are read the same way as DataType keys. If two
        // classes use the same key string, the later block runs last and its conversion wins.
        if (jo.has(CheckmeO2Constants.DataKeys.pi)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.pi);
            // Kept as float, unlike the other readings in this group, which are ints.
            float pi = jVal.getAsFloat();
            map.put(CheckmeO2Constants.DataKeys.pi, pi);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.spo2)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.spo2);
            int spo2 = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.spo2, spo2);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.pr)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.pr);
            int pr = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.pr, pr);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.steps)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.steps);
            int steps = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.steps, steps);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.chargerStatus)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.chargerStatus);
            int chargerStatus = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.chargerStatus, chargerStatus);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.accVectorSum)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.accVectorSum);
            int vectorSum = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.accVectorSum, vectorSum);
        }
        // Stored as an int, while the leadOn entry above is a Boolean; readers must use the type
        // that matches the key they read.
        if (jo.has(CheckmeO2Constants.DataKeys.leadOnCheckMe)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.leadOnCheckMe);
            int leadOn = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.leadOnCheckMe, leadOn);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.pvi)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.pvi);
            int pvi = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.pvi, pvi);
        }
        if (jo.has(CheckmeO2Constants.DataKeys.rrp)) {
            jVal = jo.get(CheckmeO2Constants.DataKeys.rrp);
            int rrp = jVal.getAsInt();
            map.put(CheckmeO2Constants.DataKeys.rrp, rrp);
        }
        // Reads the array in one chained call without going through jVal; it throws the same
        // IllegalStateException as the other array blocks for a non-array member.
        if (jo.has(CheckmeO2Constants.DataKeys.waveform)) {
            JsonArray accArray = jo.get(CheckmeO2Constants.DataKeys.waveform).getAsJsonArray();
            int[] waveform = dataDeserializer.parseIntJsonArray(accArray, context);
            map.put(CheckmeO2Constants.DataKeys.waveform, waveform);
        }

        if (jo.has(VV200Constants.DataKeys.fw)) {
            jVal = jo.get(VV200Constants.DataKeys.fw);
            String fw = jVal.getAsString();
            map.put(VV200Constants.DataKeys.fw, fw);
        }
        // Uses the same key and conversion as the earlier rssi block; the put keeps the entry's
        // position in the map.
        if (jo.has(DataType.DataKey.rssi)) {
            jVal = jo.get(DataType.DataKey.rssi);
            Integer rssi = jVal.getAsInt();
            map.put(DataType.DataKey.rssi, rssi);
        }
        // displayTemp and rawTemp are kept as Strings, while the DataType temperature keys above
        // are stored as floats.
        if (jo.has(VV200Constants.DataKeys.displayTemp)) {
            jVal = jo.get(VV200Constants.DataKeys.displayTemp);
            String displayTemp = jVal.getAsString();
            map.put(VV200Constants.DataKeys.displayTemp, displayTemp);
        }
        if (jo.has(VV200Constants.DataKeys.rawTemp)) {
            jVal = jo.get(VV200Constants.DataKeys.rawTemp);
            String rawTemp = jVal.getAsString();
            map.put(VV200Constants.DataKeys.rawTemp, rawTemp);
        }
        if (jo.has(VV200Constants.DataKeys.temperatureStatus)) {
            jVal = jo.get(VV200Constants.DataKeys.temperatureStatus);
            int temperatureStatus = jVal.getAsInt();
            map.put(VV200Constants.DataKeys.temperatureStatus, temperatureStatus);
        }
        // The sys, dia and heartRate values are stored as ints, truncated if given as decimals;
        // the arrhythmia and hsdValue flags go through getAsBoolean, with the text rule noted at
        // leadOn.
        if (jo.has(BP5SConstant.DataKeys.sys)) {
            jVal = jo.get(BP5SConstant.DataKeys.sys);
            int sys = jVal.getAsInt();
            map.put(BP5SConstant.DataKeys.sys, sys);
        }

        if (jo.has(BP5SConstant.DataKeys.dia)) {
            jVal = jo.get(BP5SConstant.DataKeys.dia);
            int dia = jVal.getAsInt();
            map.put(BP5SConstant.DataKeys.dia, dia);
        }

        if (jo.has(BP5SConstant.DataKeys.arrhythmia)) {
            jVal = jo.get(BP5SConstant.DataKeys.arrhythmia);
            boolean arrhythmia = jVal.getAsBoolean();
            map.put(BP5SConstant.DataKeys.arrhythmia, arrhythmia);
        }

        if (jo.has(BP5SConstant.DataKeys.heartRate)) {
            jVal = jo.get(BP5SConstant.DataKeys.heartRate);
            int heartRate = jVal.getAsInt();
            map.put(BP5SConstant.DataKeys.heartRate, heartRate);
        }
        if (jo.has(BP5SConstant.DataKeys.hsdValue)) {
            jVal = jo.get(BP5SConstant.DataKeys.hsdValue);
            boolean hsdValue = jVal.getAsBoolean();
            map.put(BP5SConstant.DataKeys.hsdValue, hsdValue);
        }
        // Stored as text, so the unit is a String while the glucose value below is an int.
        if (jo.has(BleSigGlucoseConstants.DataKeys.unit)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.unit);
            String unit = jVal.getAsString();
            map.put(BleSigGlucoseConstants.DataKeys.unit, unit);
        }


        if (jo.has(DataType.DataKey.deviceType)) {
            jVal = jo.get(DataType.DataKey.deviceType);
            String deviceType = jVal.getAsString();
            map.put(DataType.DataKey.deviceType, deviceType);
        }
        // A decimal reading is truncated by getAsInt: 5.8 gives 5.
        if (jo.has(BleSigGlucoseConstants.DataKeys.glucose)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.glucose);
            int glucose = jVal.getAsInt();
            map.put(BleSigGlucoseConstants.DataKeys.glucose, glucose);
        }
        if (jo.has(BleSigGlucoseConstants.DataKeys.bgmLocation)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.bgmLocation);
            int bgmLocation = jVal.getAsInt();
            map.put(BleSigGlucoseConstants.DataKeys.bgmLocation, bgmLocation);
        }
        if (jo.has(BleSigGlucoseConstants.DataKeys.bgmType)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.bgmType);
            int bgmType = jVal.getAsInt();
            map.put(BleSigGlucoseConstants.DataKeys.bgmType, bgmType);
        }
        if (jo.has(BleSigGlucoseConstants.DataKeys.sequenceNumber)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.sequenceNumber);
            int sequenceNumber = jVal.getAsInt();
            map.put(BleSigGlucoseConstants.DataKeys.sequenceNumber, sequenceNumber);
        }
        // The glucose context is kept as the raw JsonObject rather than converted to a Map,
        // so readers must use the wrapper API on it.
        if (jo.has(BleSigGlucoseConstants.DataKeys.context)) {
            // getAsJsonObject throws IllegalStateException if the member is not an object.
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.context);
            JsonObject contextObject = jVal.getAsJsonObject();
            map.put(BleSigGlucoseConstants.DataKeys.context, contextObject);
        }
        if (jo.has(BleSigGlucoseConstants.DataKeys.status)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.status);
            int status = jVal.getAsInt();
            map.put(BleSigGlucoseConstants.DataKeys.status, status);
        }

        if (jo.has(BleSigGlucoseConstants.DataKeys.productType)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.productType);
            String productType = jVal.getAsString();
            map.put(BleSigGlucoseConstants.DataKeys.productType, productType);
        }

        if (jo.has(BleSigGlucoseConstants.DataKeys.manufacturer)) {
            jVal = jo.get(BleSigGlucoseConstants.DataKeys.manufacturer);
            String manufacturer = jVal.getAsString();
            map.put(BleSigGlucoseConstants.DataKeys.manufacturer, manufacturer);
        }
        // A different constant class from the glucose productType above. If both keys hold the
        // same string, this block runs last and sets the value.
        if (jo.has(BleSigBPConstants.DataKeys.productType)) {
            jVal = jo.get(BleSigBPConstants.DataKeys.productType);
            String productType = jVal.getAsString();
            map.put(BleSigBPConstants.DataKeys.productType, productType);
        }
        if (jo.has(BleSigBPConstants.DataKeys.userId)) {
            jVal = jo.get(BleSigBPConstants.DataKeys.userId);
            int userId = jVal.getAsInt();
            map.put(BleSigBPConstants.DataKeys.userId, userId);
        }
        // The index, mode and three threshold values are each stored as a boxed Integer.
        if (jo.has(AOJConstants.DataKeys.measureIndex)) {
            jVal = jo.get(AOJConstants.DataKeys.measureIndex);
            int index = jVal.getAsInt();
            map.put(AOJConstants.DataKeys.measureIndex, index);
        }
        if (jo.has(AOJConstants.DataKeys.measureMode)) {
            jVal = jo.get(AOJConstants.DataKeys.measureMode);
            int measureMode = jVal.getAsInt();
            map.put(AOJConstants.DataKeys.measureMode, measureMode);
        }

        if (jo.has(AOJConstants.DataKeys.HRLowThr)) {
            jVal = jo.get(AOJConstants.DataKeys.HRLowThr);
            int hrLowThr = jVal.getAsInt();
            map.put(AOJConstants.DataKeys.HRLowThr, hrLowThr);
        }

        if (jo.has(AOJConstants.DataKeys.HRHighThr)) {
            jVal = jo.get(AOJConstants.DataKeys.HRHighThr);
            int hrHighThr = jVal.getAsInt();
            map.put(AOJConstants.DataKeys.HRHighThr, hrHighThr);
        }

        if (jo.has(AOJConstants.DataKeys.CurOxiThr)) {
            jVal = jo.get(AOJConstants.DataKeys.CurOxiThr);
            int OxiThr = jVal.getAsInt();
            map.put(AOJConstants.DataKeys.CurOxiThr, OxiThr);
        }

        // This value and the six after it are kept as text, so a JSON number 420.5 becomes the
        // String "420.5", and readers must parse it themselves.
        if (jo.has(DataType.DataKey.pef)) {
            jVal = jo.get(DataType.DataKey.pef);
            String pef = jVal.getAsString();
            map.put(DataType.DataKey.pef, pef);
        }

        if (jo.has(DataType.DataKey.fev1)) {
            jVal = jo.get(DataType.DataKey.fev1);
            String fev1 = jVal.getAsString();
            map.put(DataType.DataKey.fev1, fev1);
        }

        if (jo.has(DataType.DataKey.fvc)) {
            jVal = jo.get(DataType.DataKey.fvc);
            String fvc = jVal.getAsString();
            map.put(DataType.DataKey.fvc, fvc);
        }

        if (jo.has(DataType.DataKey.mef75)) {
            jVal = jo.get(DataType.DataKey.mef75);
            String mef75 = jVal.getAsString();
            map.put(DataType.DataKey.mef75, mef75);
        }

        if (jo.has(DataType.DataKey.mef50)) {
            jVal = jo.get(DataType.DataKey.mef50);
            String mef50 = jVal.getAsString();
            map.put(DataType.DataKey.mef50, mef50);
        }

        if (jo.has(DataType.DataKey.mef25)) {
            jVal = jo.get(DataType.DataKey.mef25);
            String mef25 = jVal.getAsString();
            map.put(DataType.DataKey.mef25, mef25);
        }

        if (jo.has(DataType.DataKey.mmef)) {
            jVal = jo.get(DataType.DataKey.mmef);
            String mmef = jVal.getAsString();
            map.put(DataType.DataKey.mmef, mmef);
        }

        // Stored as text, so a numeric serial such as 12345 becomes "12345".
        if (jo.has(DataType.DataKey.deviceSN)) {
            jVal = jo.get(DataType.DataKey.deviceSN);
            String deviceSN = jVal.getAsString();
            map.put(DataType.DataKey.deviceSN, deviceSN);
        }

        // Kept as the raw JsonArray, like the glucose context, not parsed into Java values.
        if (jo.has(DataType.DataKey.pefGroups)) {
            jVal = jo.get(DataType.DataKey.pefGroups);
            // getAsJsonArray throws IllegalStateException if pefGroups is not an array.
            JsonArray jsonArrayWrapper = jVal.getAsJsonArray();
            map.put(DataType.DataKey.pefGroups, jsonArrayWrapper);
        }
        // The weight-scale values use mixed types: weight is a float; sex, fitness, height and age
        // are ints; the rest, such as vfr here, stay Strings.
        if (jo.has(WeightScaleConstants.DataKeys.vfr)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.vfr);
            String vfr = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.vfr, vfr);
        }
        if (jo.has(WeightScaleConstants.DataKeys.proteinRate)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.proteinRate);
            String proteinRate = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.proteinRate, proteinRate);
        }

        if (jo.has(WeightScaleConstants.DataKeys.weight)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.weight);
            // A whole number such as 70 becomes 70.0f; a quoted "70.5" is parsed with
            // Float.parseFloat.
            float weight = jVal.getAsFloat();
            map.put(WeightScaleConstants.DataKeys.weight, weight);
        }

        if (jo.has(WeightScaleConstants.DataKeys.boneMass)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.boneMass);
            String boneMass = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.boneMass, boneMass);
        }

        if (jo.has(WeightScaleConstants.DataKeys.bodyFatRate)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.bodyFatRate);
            String bodyFatRate = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.bodyFatRate, bodyFatRate);
        }

        if (jo.has(WeightScaleConstants.DataKeys.sex)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.sex);
            int sex = jVal.getAsInt();
            map.put(WeightScaleConstants.DataKeys.sex, sex);
        }

        if (jo.has(WeightScaleConstants.DataKeys.bodyAge)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.bodyAge);
            String bodyAge = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.bodyAge, bodyAge);
        }

        if (jo.has(WeightScaleConstants.DataKeys.fitness)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.fitness);
            int fitness = jVal.getAsInt();
            map.put(WeightScaleConstants.DataKeys.fitness, fitness);
        }

        if (jo.has(WeightScaleConstants.DataKeys.bodyWaterPercent)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.bodyWaterPercent);
            String bodyWaterPercent = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.bodyWaterPercent, bodyWaterPercent);
        }

        if (jo.has(WeightScaleConstants.DataKeys.height)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.height);
            // Truncated to an int: 172.9 gives 172.
            int height = jVal.getAsInt();
            map.put(WeightScaleConstants.DataKeys.height, height);
        }
        if (jo.has(WeightScaleConstants.DataKeys.bmi)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.bmi);
            String bmi = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.bmi, bmi);
        }
        if (jo.has(WeightScaleConstants.DataKeys.age)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.age);
            int age = jVal.getAsInt();
            map.put(WeightScaleConstants.DataKeys.age, age);
        }
        if (jo.has(WeightScaleConstants.DataKeys.muscle)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.muscle);
            String muscle = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.muscle, muscle);
        }
        if (jo.has(WeightScaleConstants.DataKeys.bmr)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.bmr);
            String bmr = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.bmr, bmr);
        }
        if (jo.has(WeightScaleConstants.DataKeys.leanMass)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.leanMass);
            String leanMass = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.leanMass, leanMass);
        }
        if (jo.has(WeightScaleConstants.DataKeys.userName)) {
            jVal = jo.get(WeightScaleConstants.DataKeys.userName);
            String userName = jVal.getAsString();
            map.put(WeightScaleConstants.DataKeys.userName, userName);
        }

        // Keys copied in the first pass keep the member order of jo; keys first added by the fixed
        // blocks follow in the order the blocks ran.
        return map;
    }

    /**
     * Passes the key to DataType.getDataType and returns its result unchanged.
     */
    public static Class resolveDataType(IDataDeserializer dataDeserializer, String key) {
        return DataType.getDataType(key);
    }

    /**
     * Builds one float per element in array order; an empty array gives a zero-length array. An
     * element that is JSON null or an object makes getAsFloat throw, and the exception propagates.
     */
    public static float[] toFloatArray(IDataDeserializer dataDeserializer, JsonArray array, JsonDeserializationContext context) {
        int size = array.size();
        float[] result = new float[size];
        JsonElement je;
        for (int i = 0; i < size; i++) {
            je = array.get(i);
            result[i] = je.getAsFloat();
        }

        return result;
    }

    /**
     * Converts each element with getAsInt, so [1, 2.7, "3"] gives {1, 2, 3}: decimals are
     * truncated and quoted digits are parsed. An element that is JSON null or an object throws.
     */
    public static int[] toIntArray(IDataDeserializer dataDeserializer, JsonArray array, JsonDeserializationContext context) {
        int size = array.size();
        int[] result = new int[size];
        JsonElement je;
        for (int i = 0; i < size; i++) {
            je = array.get(i);
            result[i] = je.getAsInt();
        }

        return result;
    }

    /**
     * Each element goes through context.deserialize for Motion, so Gson's adapters build the
     * objects; the result has the same length and order as the input.
     */
    public static Motion[] toMotionArray(IDataDeserializer dataDeserializer, JsonArray array, JsonDeserializationContext context) {
        int size = array.size();
        Motion[] result = new Motion[size];
        JsonElement je;
        for (int i = 0; i < size; i++) {
            je = array.get(i);
            result[i] = (Motion) context.deserialize(je, Motion.class);
        }

        return result;
    }

    // Copies the primitive members; numbers are typed by the parser's key mapping and skipped when unmapped.
    public static Map<String, Object> readPrimitiveMap(JsonObject jo, IMapParser mapParser) {
        // Gson's JsonObject yields its members in insertion order, and the LinkedHashMap keeps
        // that order for the caller.
        Map<String, Object> hashMap = new LinkedHashMap();

        Set<Map.Entry<String, JsonElement>> entrySet = jo.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            JsonElement jel = entry.getValue();
            Object value = null;
            // Objects, arrays and JSON nulls are not primitives, so they are left out here;
            // parseDataMap adds the ones it knows.
            if (jel.isJsonPrimitive()) {
                JsonPrimitive jval = (JsonPrimitive) jel;
                // Strings and booleans are copied without asking the mapper, even for keys it maps
                // to a numeric class; parseDataMap may later replace them.
                if (jval.isString()) {
                    value = jval.getAsString();
                } else if (jval.isBoolean()) {
                    value = jval.getAsBoolean();
                } else {
                    // Only numbers need a class from the mapper; an unmapped number is skipped
                    // rather than stored as a generic Number.
                    Class dataType = mapParser.getDataType(key);
                    if (dataType == null) {
                        continue;
                    }

                    // The first matching check wins, and isAssignableFrom is true for the class
                    // and any of its supertypes. A mapping of Number or Object therefore takes
                    // this Byte branch, and 300 becomes (byte) 44. A primitive class such as
                    // int.class matches none of the checks.
                    if (dataType.isAssignableFrom(Byte.class)) {
                        value = jval.getAsByte();
                    } else if (dataType.isAssignableFrom(Short.class)) {
                        value = jval.getAsShort();
                    } else if (dataType.isAssignableFrom(Integer.class)) {
                        value = jval.getAsInt();
                    } else if (dataType.isAssignableFrom(Long.class)) {
                        value = jval.getAsLong();
                    } else if (dataType.isAssignableFrom(Float.class)) {
                        value = jval.getAsFloat();
                    } else if (dataType.isAssignableFrom(Double.class)) {
                        value = jval.getAsDouble();
                    } else {
                        // Reached for a mapped class that none of the boxed numeric types can be
                        // assigned to, such as String.class; the number is dropped.
                        continue;
                    }
                }

                // value is never null here, because every path that leaves it unset ends in
                // continue.
                hashMap.put(key, value);
            }
        }

        return hashMap;
    }
}
