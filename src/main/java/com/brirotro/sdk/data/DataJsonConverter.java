/*
 * Converts vital-sign records to and from JSON and flattens device readings into flat per-device
 * objects ready for serialization. Two Gson instances built once in the static block share the
 * same adapters: booleans are written as 1/0, and motion arrays are written as [x, y, z] triples.
 * Only the first instance also routes DataFormatedFile through DataFormatedFileDeserializer, which
 * hands the plain parse to the second instance and then rounds avRR. Each nested Net class copies
 * selected keys out of a VitalData in its constructor, so the cast on each key must match the
 * stored type or construction throws.
 */
package com.brirotro.sdk.data;

import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.command.vv200.VV200Constants;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.bp5s.BP5SConstant;
import com.brirotro.sdk.device.sig.bp.BleSigBPConstants;
import com.brirotro.sdk.device.sig.glucose.BleSigGlucoseConstants;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.device.ws.WeightScaleConstants;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Event;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.SampleDataDeserializer;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.vital.ete.ETEResult;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.glucose.GlucoseRecord;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.annotations.SerializedName;

public class DataJsonConverter {

    /**
     * Gives DataFormatedFileDeserializer the Gson that has no DataFormatedFile adapter; it is only
     * usable once the static block has run, which class initialization guarantees before any
     * static call.
     */
    static Gson getGsonDataFormatFile() {
        return gsonDataFormatFile;
    }

    /**
     * Rounds half-up to newScale decimals, but the result is narrowed to float before widening
     * back to double. For example, scale(1, 36.45) rounds to 36.5 and returns the double nearest
     * to 36.5f, which here is exactly 36.5.
     */
    public static double scale(int newScale, double value) {
        return BigDecimal.valueOf(value).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * The float is widened to double first, and BigDecimal.valueOf then reads that double's
     * decimal string. For example, 36.4567f becomes 36.45669937133789, which rounds at scale 3 to
     * 36.457 and returns 36.457f.
     */
    public static float scale(int newScale, float value) {
        return BigDecimal.valueOf(value).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Parses the text as a float and rounds it the same way as the float overload. Any exception
     * from null, empty or non-numeric text is swallowed and -1f is returned, so a failed parse
     * looks the same as an input of "-1".
     */
    public static float scale(int newScale, String value) {
        try {
            return BigDecimal.valueOf(Float.parseFloat(value)).setScale(newScale, BigDecimal.ROUND_HALF_UP).floatValue();
        } catch (Exception e) {

        }
        return -1f;
    }

    /**
     * Holds only static helpers and nested types, so no instances are made.
     */
    private DataJsonConverter() {
    }

    /**
     * Full instance used by every public entry point; it includes DataFormatedFileDeserializer, so
     * fromFileJson goes through the avRR rounding.
     */
    private static Gson gson;
    /**
     * Same adapters as gson except the DataFormatedFile one; DataFormatedFileDeserializer needs
     * this to avoid calling itself again.
     */
    private static Gson gsonDataFormatFile;

    static {
        // The Boolean adapter is registered for both the boxed type and the primitive boolean
        // type, so fields of either kind are read and written as 1/0.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Motion[].class, new MotionArraySerializer());
        gsonBuilder.registerTypeAdapter(SampleData.class, new SampleDataDeserializer());
        gsonBuilder.registerTypeAdapter(DataFormatedFile.class, new DataFormatedFileDeserializer());
        gson = gsonBuilder.create();

        // A fresh builder is used so the DataFormatedFile adapter registered above does not carry
        // over into gsonDataFormatFile.
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Motion[].class, new MotionArraySerializer());
        gsonBuilder.registerTypeAdapter(SampleData.class, new SampleDataDeserializer());
        gsonDataFormatFile = gsonBuilder.create();
    }

    /**
     * Parses a stored record; because gson has the DataFormatedFile adapter, the result always
     * passes through the avRR post-pass.
     */
    public static DataFormatedFile fromFileJson(String json) {
        return gson.fromJson(json, DataFormatedFile.class);
    }

    /**
     * Removes two keys from the caller's map in place before writing it, so the caller loses those
     * entries too. Map values are written by their runtime type, so Boolean values come out as 1/0
     * and Motion[] values as triples.
     */
    public static String toFileJson(Map<String, Object> extras) {
        extras.remove(DataType.DataKey.ecgInMillivolt);
        extras.remove(DataType.DataKey.deviceInfo);
        return gson.toJson(extras);
    }

    /**
     * Delegates entirely to the SampleDataDeserializer registered on gson.
     */
    public static SampleData toSampleData(String json) {
        return gson.fromJson(json, SampleData.class);
    }

    /**
     * Compact variant of toFileJson that also strips the waveform, accelerometer, RR and algorithm
     * keys. Like toFileJson, it mutates the passed map.
     */
    public static String toSimpleFileJson(Map<String, Object> extras) {
        extras.remove(DataType.DataKey.acc);
        extras.remove(DataType.DataKey.accMinor);
        extras.remove(DataType.DataKey.rri);
        extras.remove(DataType.DataKey.ecg);
        extras.remove(DataType.DataKey.denoiseEcg);
        extras.remove(DataType.DataKey.rwl);
        extras.remove(DataType.DataKey.accOffset);
        extras.remove(DataType.DataKey.ecgInMillivolt);

        extras.remove(DataType.DataKey.EEAlgo);
        extras.remove(DataType.DataKey.deviceInfo);
        return gson.toJson(extras);
    }

    /**
     * Reads and writes Motion[] in a compact triple form, and also accepts the object form when
     * reading. Writing then reading a non-null array gives back the same x, y and z values.
     */
    public static class MotionArraySerializer implements JsonDeserializer<Motion[]>, JsonSerializer<Motion[]> {

        @Override
        public Motion[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Throws IllegalStateException if the element is not a JSON array.
            JsonArray array = json.getAsJsonArray();
            List<Motion> list = new ArrayList<>();

            for (int i = 0; i < array.size(); i++) {
                JsonElement item = array.get(i);
                // An inner array must have at least three entries (x, y, z in that order); extra
                // entries are ignored, and a shorter array throws from get. Items that are neither
                // arrays nor objects, such as numbers or nulls, are skipped silently.
                if (item.isJsonArray()) {
                    JsonArray itemArray = item.getAsJsonArray();
                    list.add(new Motion(
                            itemArray.get(0).getAsInt(),
                            itemArray.get(1).getAsInt(),
                            itemArray.get(2).getAsInt()
                    ));
                } else if (item.isJsonObject()) {
                    // Object items go through the shared GSON utility, not through this adapter,
                    // so they map by Motion's own field names.
                    list.add(GSON.fromJson(item, Motion.class));
                }
            }

            // The result's length counts only accepted items, so [[1,2,3], 5, {...}] yields two
            // motions.
            Motion[] motions = new Motion[list.size()];
            list.toArray(motions);
            return motions;
        }

        @Override
        public JsonElement serialize(Motion[] src, Type typeOfSrc, JsonSerializationContext context) {
            // A null array becomes JSON null rather than an empty array.
            if (src == null) {
                return JsonNull.INSTANCE;
            } else {
                JsonArray array = new JsonArray();
                // Every element must be non-null, because getX is called on each one.
                for (int i = 0; i < src.length; i++) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(src[i].getX());
                    jsonArray.add(src[i].getY());
                    jsonArray.add(src[i].getZ());
                    array.add(jsonArray);
                }
                return array;
            }
        }
    }


    /**
     * Stores booleans as the integers 1/0 and reads back either numbers or true/false.
     */
    public static class BooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null) return null;
            Boolean b = null;
            try {
                // Only the number 1 (or the string "1") gives true; 0, 2 or any other integer
                // gives false. A JSON true has no integer form, so it throws here and falls
                // through to the catch.
                b = json.getAsInt() == 1 ? true : false;
            } catch (Throwable e) {
                // Handles literal booleans and strings such as "true". Anything not parseable as
                // "true" reads as false.
                b = json.getAsBoolean();
            }
            return b;
        }

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return JsonNull.INSTANCE;
            }
            // Writing is always numeric, so a value read from JSON true is written back as 1.
            return new JsonPrimitive(Boolean.TRUE.equals(src) ? 1 : 0);
        }
    }

    /**
     * Parses a DataFormatedFile normally, then recomputes avRR from the raw JSON so that
     * fractional values are rounded rather than left to the default integer parse.
     */
    public static class DataFormatedFileDeserializer implements JsonDeserializer<DataFormatedFile> {

        @Override
        public DataFormatedFile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            GsonBuilder builder = new GsonBuilder();
            builder.addDeserializationExclusionStrategy(new ExclusionStrategy() {

                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return !f.getName().equals("avRR");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            });
            // This must use gsonDataFormatFile: parsing with gson would invoke this deserializer
            // again and recurse without end. The plain parse fills every field, including a first
            // value for avRR.
            DataFormatedFile model = getGsonDataFormatFile().fromJson(json, DataFormatedFile.class);
            // avRR may be written as a decimal number; round it to an integer
            JsonObject jsonObject = json.getAsJsonObject();
            // The element must be a JSON object, or getAsJsonObject throws. If avRR is missing,
            // JSON null, or a non-numeric primitive such as a string, the value from the plain
            // parse is kept.
            JsonElement avRR = jsonObject.get("avRR");
            if (avRR != null && avRR.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = avRR.getAsJsonPrimitive();
                if (jsonPrimitive.isNumber()) {
                    String avRR_tmp = jsonPrimitive.getAsString();
                    // The text form decides the path: "812.6" is read as a double, while "812" is
                    // read as an int. Exponent forms such as "8.12E2" contain a dot and also take
                    // the double path.
                    Number number = avRR_tmp.contains(".") ? jsonPrimitive.getAsDouble() : jsonPrimitive.getAsInt();
                    // Math.round rounds halves toward positive infinity: 812.6 gives 813, 812.5
                    // gives 813, and -0.5 gives 0.
                    model.avRR = (int) Math.round(number.doubleValue());
                }
            }
            return model;
        }
    }


    public static class DataFormatedFile implements Serializable {

        public Integer steps;

        /**
         * The JSON key is "deviceId", and the same rename is used by every Net class below.
         */
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public DeviceModel deviceModel;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public String fw;
        /**
         * The JSON key "sf" fills ecgFrequency.
         */
        @SerializedName("sf")
        public Integer ecgFrequency;
        public Integer battery;
        public Integer magnification;
        public Float chipTemperature;
        public Float temperature;
        public Float accTemperature;
        public Float calibratedTemp;
        public Float rawSkinTemperature;
        public Float displayBodyTemperature;

        public String rawTemp;
        public String displayTemp;

        public Integer measureIndex;
        public Integer measureMode;
        /**
         * Filled through BooleanSerializer, so a stored 1 reads as true.
         */
        public Boolean leadOn;

        public Boolean flash;

        public String bp;
        public Integer heartRate;
        public int[] ecg;
        public int[] rri;
        public int[] accOffset;
        /**
         * Read by MotionArraySerializer; acc_minor below uses the same path under its literal JSON
         * key.
         */
        public Motion[] acc;
        public int[] rwl;

        public Boolean hsdValue;
        public String productType;
        public Boolean arrhythmia;

        public Integer sys;
        public Integer dia;

        public Integer spo2;
        public Integer pr;
        public int[] waveForm;
        public Float pi;
        public Integer accVectorSum;
        public Integer accActivity;
        public Integer accStepOffset;
        public Integer accStepTotal;
        public Integer noise;
        public Double snr;
        public Integer posture;
        public String unit;
        public String manufacturer;
        public Integer sequenceNumber;
        public Double activityScore;
        public Boolean crc;
        public Integer hr;
        public Integer rssi;
        public Integer rr;
        /**
         * Overwritten after the plain parse by the rounding in DataFormatedFileDeserializer
         * whenever the JSON holds a number here.
         */
        public Integer avRR;

        public Integer CurOxiThr;
        public Integer HRHighThr;
        public Integer HRLowThr;
        public Integer accAccuracy;
        public Integer accFrequency;
        public Integer fileLength;
        public Integer chargerStatus;
        public Integer rmssd;
        public Boolean activity;
        public Integer activityState;
        public Motion[] acc_minor;
        public Long receiveTime;

        public Integer leadOnCheckMe;
        public String userId;
        public Integer status;
        public GlucoseRecord.GlucoseContext context;

        public Integer temperatureStatus;

        public Integer bgmType;
        public Integer bgmLocation;

        public Integer glucose;

    }

    /**
     * ECG snapshot built from a VitalData. Temperatures become 3-decimal strings, rr and avRR are
     * coerced to integers, and dataMode becomes a string.
     */
    public static class DataFormatedNetECG implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;

        public Boolean leadOn;
        public Boolean crc;
        public Boolean flash;
        public Boolean activity;
        public Integer activityState;
        public Integer activityScore;
        public Integer posture;
        public Integer magnification;

        public Motion[] acc;
        public Motion[] acc_minor;
        public int[] accOffset;

        public int[] ecg;
        public int[] rri;
        public int[] rwl;

        public Integer hr;
        public Integer rmssd;

        public String temperature;
        public String accTemperature;
        public String chipTemperature;
        public String rawSkinTemperature;
        public String displayBodyTemperature;
        public String calibratedTemp;
        public String rawTemp;


        public Integer accActivity;
        public Integer accStepOffset;
        public Integer accStepTotal;

        public String bp;
        public Integer rr;
        public Integer avRR;

        public Integer accAccuracy;
        public Integer accFrequency;
        @SerializedName("sf")
        public Integer ecgFrequency;

        public Integer rssi;
        public Integer battery;

        public Double snr;
        public Integer noise;
        public ETEResult EEAlgo;
        public String dataMode;

        public DataFormatedNetECG(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            // Uses the stored deviceType string when present, and otherwise deviceModel's enum
            // name. deviceModel must then be non-null. The same rule is repeated in every Net
            // class below.
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            // Each cast requires the stored value to be exactly that boxed type or null; for
            // example, a Long stored under hr would throw ClassCastException.
            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.leadOn = (Boolean) vitalData.getData(DataType.DataKey.leadOn);
            this.crc = (Boolean) vitalData.getData(DataType.DataKey.crc);
            this.flash = (Boolean) vitalData.getData(DataType.DataKey.flash);
            this.activity = (Boolean) vitalData.getData(DataType.DataKey.activity);
            this.activityState = (Integer) vitalData.getData(DataType.DataKey.activityState);
            this.activityScore = (Integer) vitalData.getData(DataType.DataKey.activityScore);
            this.posture = (Integer) vitalData.getData(DataType.DataKey.posture);
            this.magnification = (Integer) vitalData.getData(DataType.DataKey.magnification);
            this.acc = (Motion[]) vitalData.getData(DataType.DataKey.acc);
            this.acc_minor = (Motion[]) vitalData.getData(DataType.DataKey.accMinor);
            this.accOffset = (int[]) vitalData.getData(DataType.DataKey.accOffset);
            this.ecg = (int[]) vitalData.getData(DataType.DataKey.ecg);
            this.rri = (int[]) vitalData.getData(DataType.DataKey.rri);
            this.rwl = (int[]) vitalData.getData(DataType.DataKey.rwl);
            this.hr = (Integer) vitalData.getData(DataType.DataKey.hr);
            this.rmssd = (Integer) vitalData.getData(DataType.DataKey.rmssd);
            // The (float) cast unboxes a Float, so a missing key gives null and a stored Double
            // throws. For example, 36.4567f is written as "36.457".
            this.temperature = vitalData.getData(DataType.DataKey.temperature) == null ? null :
                    "" + scale(3, (float) vitalData.getData(DataType.DataKey.temperature));

            this.accTemperature = vitalData.getData(DataType.DataKey.accTemperature) == null ? null :
                    "" + scale(3, (float) vitalData.getData(DataType.DataKey.accTemperature));

            this.chipTemperature = vitalData.getData(DataType.DataKey.chipTemperature) == null ? null :
                    "" + scale(3, (float) vitalData.getData(DataType.DataKey.chipTemperature));

            this.rawSkinTemperature = vitalData.getData(DataType.DataKey.rawSkinTemperature) == null ? null :
                    "" + scale(3, (float) vitalData.getData(DataType.DataKey.rawSkinTemperature));

            this.displayBodyTemperature = vitalData.getData(DataType.DataKey.displayBodyTemperature) == null ? null :
                    "" + scale(3, (float) vitalData.getData(DataType.DataKey.displayBodyTemperature));

            // Only set when the key is present, so a present-but-null value and an absent key both
            // leave the field null.
            if (vitalData.hasData(DataType.DataKey.calibratedTemp)) {
                this.calibratedTemp = vitalData.getData(DataType.DataKey.calibratedTemp) == null ? null :
                        "" + scale(3, (float) vitalData.getData(DataType.DataKey.calibratedTemp));
            }

            if (vitalData.hasData(DataType.DataKey.rawTemp)) {
                // A stored string like "36.45" becomes "36.5" at scale 3? No: scale 3 keeps
                // "36.45". Unparseable text becomes "-1.0" through scale(String), and a null value
                // present under the key also gives "-1.0".
                this.rawTemp = "" + scale(3, (String) vitalData.getData(DataType.DataKey.rawTemp));
            }

            this.accActivity = (Integer) vitalData.getData(DataType.DataKey.accActivity);
            this.accStepOffset = (Integer) vitalData.getData(DataType.DataKey.accStepOffset);
            this.accStepTotal = (Integer) vitalData.getData(DataType.DataKey.accStepTotal);
            this.bp = (String) vitalData.getData(DataType.DataKey.bp);
            try {
                // A stored Integer (or null) is taken as is. A Float fails the Integer cast and is
                // rounded instead, so 15.5f gives 16. No other stored type gets past the fallback
                // cast.
                this.rr = (Integer) vitalData.getData(DataType.DataKey.rr);
            } catch (Exception e) {
                this.rr = Math.round((float) vitalData.getData(DataType.DataKey.rr));
            }
            try {
                this.avRR = (Integer) vitalData.getData(DataType.DataKey.avRR);
            } catch (Exception e) {
                this.avRR = Math.round((float) vitalData.getData(DataType.DataKey.avRR));
            }
            this.accAccuracy = (Integer) vitalData.getData(DataType.DataKey.accAccuracy);
            this.accFrequency = (Integer) vitalData.getData(DataType.DataKey.accFrequency);
            this.ecgFrequency = (Integer) vitalData.getData(DataType.DataKey.ecgFrequency);
            this.rssi = (Integer) vitalData.getData(DataType.DataKey.rssi);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            this.snr = (Double) vitalData.getData(DataType.DataKey.snr);
            this.noise = (Integer) vitalData.getData(DataType.DataKey.noise);
            this.EEAlgo = (ETEResult) vitalData.getData(DataType.DataKey.EEAlgo);

            // Accepts either the enum, stored as its name, or a plain string. Any other type, or
            // no value, leaves dataMode null.
            if (vitalData.getData(DataType.DataKey.dataMode) instanceof DataStreamMode) {
                this.dataMode = ((DataStreamMode) vitalData.getData(DataType.DataKey.dataMode)).name();
            } else if (vitalData.getData(DataType.DataKey.dataMode) instanceof String) {
                this.dataMode = (String) vitalData.getData(DataType.DataKey.dataMode);
            }
        }

    }

    /**
     * Event summary with device identity and time range, copied out of an Event.
     */
    public static class DataEvent implements Serializable {

        public String deviceId;
        public String deviceName;

        public long eventId;
        public Event.EventType eventType;
        public Event.Tag eventTag;
        public long startTime;
        public long endTime;
        public boolean flash;

        /**
         * event.device must be non-null, because its id and name are read directly.
         */
        public DataEvent(Event event) {
            this.deviceId = event.device.getId();
            this.deviceName = event.device.getName();
            this.eventId = event.getEventId();
            this.eventType = event.getEventType();
            this.flash = event.flash;
            this.startTime = event.getStartTime();
            this.endTime = event.getEndTime();
        }
    }

    /**
     * Weight-scale reading. Most body-composition values are kept as the strings stored under the
     * scale's own key set, while weight, height, age, sex and fitness stay numeric.
     */
    public static class DataFormatNetWeightScaleRaw implements Serializable {
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public String vfr;
        public String proteinRate;
        public Float weight;
        public String boneMass;
        public String bodyFatRate;
        public String bodyAge;
        public Integer fitness;
        public String bodyWaterPercent;
        public Integer height;
        public String bmi;
        public Integer age;
        public String muscle;
        public String bmr;
        public String leanMass;
        public Integer sex;
        public String userName;
        public Long receiveTime;
        public Integer battery;

        public DataFormatNetWeightScaleRaw(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            // Taken from isFlash() rather than the flash key in the extras, unlike the ECG and
            // temperature classes.
            this.flash = vitalData.isFlash();
            this.vfr = (String) vitalData.getData(WeightScaleConstants.DataKeys.vfr);
            this.proteinRate = (String) vitalData.getData(WeightScaleConstants.DataKeys.proteinRate);
            this.weight = (Float) vitalData.getData(WeightScaleConstants.DataKeys.weight);
            this.boneMass = (String) vitalData.getData(WeightScaleConstants.DataKeys.boneMass);
            this.bodyFatRate = (String) vitalData.getData(WeightScaleConstants.DataKeys.bodyFatRate);
            this.bodyAge = (String) vitalData.getData(WeightScaleConstants.DataKeys.bodyAge);
            this.fitness = (Integer) vitalData.getData(WeightScaleConstants.DataKeys.fitness);
            this.bodyWaterPercent = (String) vitalData.getData(WeightScaleConstants.DataKeys.bodyWaterPercent);
            this.height = (Integer) vitalData.getData(WeightScaleConstants.DataKeys.height);
            this.bmi = (String) vitalData.getData(WeightScaleConstants.DataKeys.bmi);
            this.age = (Integer) vitalData.getData(WeightScaleConstants.DataKeys.age);
            this.muscle = (String) vitalData.getData(WeightScaleConstants.DataKeys.muscle);
            this.bmr = (String) vitalData.getData(WeightScaleConstants.DataKeys.bmr);
            this.leanMass = (String) vitalData.getData(WeightScaleConstants.DataKeys.leanMass);
            this.sex = (Integer) vitalData.getData(WeightScaleConstants.DataKeys.sex);
            this.userName = (String) vitalData.getData(WeightScaleConstants.DataKeys.userName);
            this.receiveTime = (Long) vitalData.getData(DataType.DataKey.receiveTime);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);

        }

    }

    /**
     * Glucose reading from a BLE glucose device, keyed by the glucose key set.
     */
    public static class DataFormatNetBleSigGlucoseRaw implements Serializable {

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;

        public Boolean flash;
        public String unit;
        public Integer glucose;
        public Integer bgmLocation;
        public Integer bgmType;
        public Integer sequenceNumber;
        public GlucoseRecord.GlucoseContext context;
        public Integer status;
        public Long receiveTime;
        public String productType;
        public Integer battery;
        public Integer magnification;
        public String manufacturer;

        public DataFormatNetBleSigGlucoseRaw(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();
            this.unit = (String) vitalData.getData(BleSigGlucoseConstants.DataKeys.unit);
            this.glucose = (Integer) vitalData.getData(BleSigGlucoseConstants.DataKeys.glucose);
            this.bgmLocation = (Integer) vitalData.getData(BleSigGlucoseConstants.DataKeys.bgmLocation);
            this.bgmType = (Integer) vitalData.getData(BleSigGlucoseConstants.DataKeys.bgmType);
            this.sequenceNumber = (Integer) vitalData.getData(BleSigGlucoseConstants.DataKeys.sequenceNumber);
            // The context is stored as a JsonObject and mapped to GlucoseContext through the GSON
            // utility. When it is absent, context stays null.
            JsonObject contextMap = (JsonObject) vitalData.getData(BleSigGlucoseConstants.DataKeys.context);
            if (contextMap != null) {
                this.context = GSON.fromJson(contextMap, GlucoseRecord.GlucoseContext.class);
            }
            this.status = (Integer) vitalData.getData(BleSigGlucoseConstants.DataKeys.status);
            this.receiveTime = (Long) vitalData.getData(DataType.DataKey.receiveTime);
            this.productType = (String) vitalData.getData(BleSigGlucoseConstants.DataKeys.productType);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            this.magnification = (Integer) vitalData.getData(DataType.DataKey.magnification);
            this.manufacturer = (String) vitalData.getData(BleSigGlucoseConstants.DataKeys.manufacturer);
        }
    }

    /**
     * Pulse-oximeter reading with pi written as a one-decimal string.
     */
    public static class DataFormatedNetC208S implements Serializable {
        /**
         * Locale.US forces "." as the separator whatever the device locale is. DecimalFormat
         * rounds HALF_EVEN by default, so 1.25 gives "1.2" and 2.36 gives "2.4".
         */
        static DecimalFormat piFloatFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public Integer pr;
        public String pi;
        public Integer spo2;
        public Integer battery;
        public Long receiveTime;
        public Integer rssi;

        public DataFormatedNetC208S(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();
            this.pr = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            // Goes through String.valueOf and Float.valueOf, so any stored type whose text parses
            // works: Float, Double, Integer or a numeric string. Non-numeric text throws
            // NumberFormatException. A null under the key gives a null pi.
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pi)) {
                Object piValue = vitalData.getData(CheckmeO2Constants.DataKeys.pi);
                String piString = piValue == null ? null : String.valueOf(piValue);

                Float piFloat = piString == null ? null : Float.valueOf(piString);
                this.pi = piFloat == null ? null : piFloatFormat.format(piFloat);
            }
            this.spo2 = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.spo2);
            // battery and rssi are read only when their keys exist; otherwise they stay null.
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            }
            this.receiveTime = (Long) vitalData.getData(DataType.DataKey.receiveTime);
            if (vitalData.getExtras().containsKey(DataType.DataKey.rssi)) {
                this.rssi = (Integer) vitalData.getData(DataType.DataKey.rssi);
            }
        }
    }

    /**
     * Temperature reading. Raw and display temperatures are passed through as the stored strings
     * under the temperature device's keys.
     */
    public static class DataFormatedNetTemp implements Serializable {

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public String fw;
        public Integer rssi;
        public Integer battery;
        public String rawTemp;
        public String displayTemp;
        public Boolean flash;
        public Integer temperatureStatus;

        public DataFormatedNetTemp(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.fw = (String) vitalData.getData(VV200Constants.DataKeys.fw);
            this.rssi = (Integer) vitalData.getData(DataType.DataKey.rssi);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            this.rawTemp = (String) vitalData.getData(VV200Constants.DataKeys.rawTemp);
            this.displayTemp = (String) vitalData.getData(VV200Constants.DataKeys.displayTemp);
            this.flash = (Boolean) vitalData.getData(DataType.DataKey.flash);
            // temperatureStatus stays null unless its key is present.
            if (vitalData.getExtras().containsKey(VV200Constants.DataKeys.temperatureStatus)) {
                this.temperatureStatus = (Integer) vitalData.getData(VV200Constants.DataKeys.temperatureStatus);
            }
        }
    }

    /**
     * Spirometry reading; each lung-function value is copied as the stored string.
     */
    public static class DataFormatedNetSpiroLink implements Serializable {

        private static final long serialVersionUID = -1119920099509995887L;
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;

        @SerializedName("recordTime")
        public Long time;

        public Integer battery;

        public Boolean flash;

        public String fev1;
        public String fvc;
        public String mef75;
        public String mef50;
        public String mef25;
        public String mmef;
        public String pef;


        public DataFormatedNetSpiroLink(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);

            // Battery is always -1 here, whatever the VitalData holds.
            this.battery = -1;

            this.flash = (Boolean) vitalData.getData(DataType.DataKey.flash);

            // Each value must be stored as a String or be absent; absent values give null.
            this.fev1 = (String) vitalData.getData(DataType.DataKey.fev1);
            this.fvc = (String) vitalData.getData(DataType.DataKey.fvc);
            this.mef75 = (String) vitalData.getData(DataType.DataKey.mef75);
            this.mef50 = (String) vitalData.getData(DataType.DataKey.mef50);
            this.mef25 = (String) vitalData.getData(DataType.DataKey.mef25);
            this.mmef = (String) vitalData.getData(DataType.DataKey.mmef);
            this.pef = (String) vitalData.getData(DataType.DataKey.pef);
        }

    }

    /**
     * Pulse-oximeter reading with optional waveform, steps, rrp and pvi.
     */
    public static class DataFormatedNetSpO2 implements Serializable {
        static DecimalFormat piFloatFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public String pi;
        public Integer pr;
        public Integer spo2;
        /**
         * Stays -1 when the steps key is absent; if the key is present with a null value, steps
         * becomes null.
         */
        public Integer steps = -1;
        public int[] waveform;
        public Integer battery;
        public Integer chargerStatus;
        public Integer chargingStatus;
        public Integer leadOn;
        public Integer rssi;

        public Integer rrp;
        public Integer pvi;

        public DataFormatedNetSpO2(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pi)) {
                // Unlike DataFormatedNetC208S, pi is cast straight to Float, so a Double or String
                // stored under this key throws ClassCastException.
                Float piFloat = (Float) vitalData.getData(CheckmeO2Constants.DataKeys.pi);
                this.pi = piFloat == null ? null : piFloatFormat.format(piFloat);
            }
            this.pr = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            this.spo2 = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.spo2);

            // Keys guarded by containsKey keep their field defaults when absent: -1 for steps and
            // null for the others.
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.steps)) {
                this.steps = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.steps);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.waveform)) {
                this.waveform = (int[]) vitalData.getData(CheckmeO2Constants.DataKeys.waveform);
            }
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            }
            // Both fields read the same chargerStatus key, so the JSON carries one value under two
            // names.
            this.chargerStatus = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.chargerStatus);
            this.chargingStatus = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.chargerStatus);
            // leadOn is filled from the leadOnCheckMe key as an Integer, not a Boolean.
            this.leadOn = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.leadOnCheckMe);
            if (vitalData.getExtras().containsKey(DataType.DataKey.rssi)) {
                this.rssi = (Integer) vitalData.getData(DataType.DataKey.rssi);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.rrp)) {
                this.rrp = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.rrp);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pvi)) {
                this.pvi = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.pvi);
            }
        }
    }

    /**
     * Variant of the SpO2 object with defaults for steps and accVectorSum and a fixed leadOn.
     */
    public static class DataFormatedNetSpO2Flash implements Serializable {
        static DecimalFormat piFloatFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        public Integer steps = -1;
        /**
         * Stays 0 unless the accVectorSum key is present.
         */
        public Integer accVectorSum = 0;
        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public Boolean flash;
        public Integer rssi;
        public String pi;
        public Integer pr;
        public Integer spo2;
        public int[] waveform;
        public Integer battery;
        public Integer chargerStatus;
        public Integer leadOn;

        public DataFormatedNetSpO2Flash(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();
            if (vitalData.getExtras().containsKey(DataType.DataKey.rssi)) {
                this.rssi = (Integer) vitalData.getData(DataType.DataKey.rssi);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.pi)) {
                Float piFloat = (Float) vitalData.getData(CheckmeO2Constants.DataKeys.pi);
                this.pi = piFloat == null ? null : piFloatFormat.format(piFloat);
            }
            this.pr = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.pr);
            this.spo2 = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.spo2);

            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.steps)) {
                this.steps = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.steps);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.waveform)) {
                this.waveform = (int[]) vitalData.getData(CheckmeO2Constants.DataKeys.waveform);
            }
            if (vitalData.getExtras().containsKey(CheckmeO2Constants.DataKeys.accVectorSum)) {
                this.accVectorSum = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.accVectorSum);
            }
            if (vitalData.getExtras().containsKey(DataType.DataKey.battery)) {
                this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            }
            this.chargerStatus = (Integer) vitalData.getData(CheckmeO2Constants.DataKeys.chargerStatus);
            // leadOn is always -1 here.
            this.leadOn = -1;
        }
    }

    /**
     * Temperature reading that also carries a measurement index and mode.
     */
    public static class DataFormatedNetAOJTemp implements Serializable {

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        @SerializedName("deviceType")
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;
        public Integer battery;
        public String rawTemp;
        public String displayTemp;
        public Boolean flash;
        public int measureIndex;
        public int measureMode;

        public DataFormatedNetAOJTemp(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);
            this.rawTemp = (String) vitalData.getData(VV200Constants.DataKeys.rawTemp);
            this.displayTemp = (String) vitalData.getData(VV200Constants.DataKeys.displayTemp);
            this.flash = (Boolean) vitalData.getData(DataType.DataKey.flash);
            // Casting to the primitive int unboxes the value, so both keys must hold a non-null
            // Integer. Otherwise construction throws NullPointerException or ClassCastException.
            this.measureIndex = (int) vitalData.getData(AOJConstants.DataKeys.measureIndex);
            this.measureMode = (int) vitalData.getData(AOJConstants.DataKeys.measureMode);
        }
    }

    /**
     * Blood-pressure reading that uses the SIG BP key set, including productType and an integer
     * userId.
     */
    public static class DataFormatedNetBleSigBPRaw implements Serializable {

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;

        public Boolean flash;

        public Integer sys;
        public Integer dia;
        public Integer heartRate;
        public Boolean hsdValue;
        public Boolean arrhythmia;
        public Integer battery;

        public String productType;
        public String unit;
        public Integer userId;

        public DataFormatedNetBleSigBPRaw(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();

            // These keys come from BleSigBPConstants; the nearly identical DataFormatedNetBPRaw
            // reads BP5SConstant keys instead.
            this.sys = (Integer) vitalData.getData(BleSigBPConstants.DataKeys.sys);
            this.dia = (Integer) vitalData.getData(BleSigBPConstants.DataKeys.dia);
            this.heartRate = (Integer) vitalData.getData(BleSigBPConstants.DataKeys.heartRate);
            this.hsdValue = (Boolean) vitalData.getData(BleSigBPConstants.DataKeys.hsdValue);
            this.arrhythmia = (Boolean) vitalData.getData(BleSigBPConstants.DataKeys.arrhythmia);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);

            this.productType = (String) vitalData.getData(BleSigBPConstants.DataKeys.productType);
            this.unit = (String) vitalData.getData(BleSigBPConstants.DataKeys.unit);
            this.userId = (Integer) vitalData.getData(BleSigBPConstants.DataKeys.userId);
        }

    }

    /**
     * Blood-pressure reading for the BP5S key set, without productType or userId.
     */
    public static class DataFormatedNetBPRaw implements Serializable {

        @SerializedName("deviceId")
        public String deviceID;
        public String deviceSN;
        public String deviceName;
        public String deviceType;
        @SerializedName("recordTime")
        public Long time;

        public Boolean flash;

        public Integer sys;
        public Integer dia;
        public Integer heartRate;
        public Boolean hsdValue;
        public Boolean arrhythmia;
        public Integer battery;

        public String unit;

        public DataFormatedNetBPRaw(VitalData vitalData) {
            this.deviceID = vitalData.deviceID;
            this.deviceSN = vitalData.deviceSN;
            this.deviceName = vitalData.deviceName;
            this.deviceType = vitalData.getData(DataType.DataKey.deviceType) == null ? vitalData.deviceModel.name() : (String) vitalData.getData(DataType.DataKey.deviceType);

            this.time = (Long) vitalData.getData(DataType.DataKey.time);
            this.flash = vitalData.isFlash();

            // Values must be stored under BP5SConstant keys; data stored under the SIG BP keys
            // will not be found here.
            this.sys = (Integer) vitalData.getData(BP5SConstant.DataKeys.sys);
            this.dia = (Integer) vitalData.getData(BP5SConstant.DataKeys.dia);
            this.heartRate = (Integer) vitalData.getData(BP5SConstant.DataKeys.heartRate);
            this.hsdValue = (Boolean) vitalData.getData(BP5SConstant.DataKeys.hsdValue);
            this.arrhythmia = (Boolean) vitalData.getData(BP5SConstant.DataKeys.arrhythmia);
            this.battery = (Integer) vitalData.getData(DataType.DataKey.battery);

            this.unit = (String) vitalData.getData(BP5SConstant.DataKeys.unit);
        }

    }

}
