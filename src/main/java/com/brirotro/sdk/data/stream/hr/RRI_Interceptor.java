/*
 * Replaces each sample's RR-interval array with the output of an HRCalculator before the sample
 * moves on. The constructor creates and initialises one calculator per interceptor, and that
 * calculator is reused for every sample until destroy releases it. shouldIntercept lets a sample
 * through only when it has a time and a non-empty interval array, and process then swaps in the
 * calculator's corrected intervals. When the result is flagged as modified, the whole result is
 * serialized with a Gson instance that writes char arrays as integer arrays, and then logged.
 */
package com.brirotro.sdk.data.stream.hr;

import com.brirotro.sdk.command.abpm.ABPMUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.core.hr.HRCalculator;
import com.brirotro.sdk.core.hr.HRResult;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class RRI_Interceptor extends DataInterceptor {
    public static final String TAG = "RRI_Interceptor";
    HRCalculator mHrCalculator;
    Gson gson;

    boolean flash;

    public RRI_Interceptor(Device device, boolean isFlash) {
        super(device, isFlash);
        // The flag is used only to tag log lines with whether the samples come from flash.
        this.flash = isFlash;
        mHrCalculator = new HRCalculator();
        mHrCalculator.init();

        GsonBuilder gsonBuilder = new GsonBuilder();
        CharArrayIntAdapter charAdapter = new CharArrayIntAdapter();
        // Registered so that any char[] met while serializing the result is written as the numeric
        // codes of its characters (for example 'A' becomes 65) rather than as characters.
        gsonBuilder.registerTypeAdapter(char[].class, charAdapter);
        gson = gsonBuilder.create();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null check lets destroy run more than once, and shouldIntercept reports false once
        // the calculator has been cleared.
        if (mHrCalculator != null) {
            mHrCalculator.destroy();
            mHrCalculator = null;
        }
    }

    @Override
    public SampleData process(SampleData data) {
        Long time = (Long) data.getData(DataType.DataKey.time);
        int[] rri = (int[]) data.getData(DataType.DataKey.rri);

        HRResult hrResult = mHrCalculator.calculate(time, rri);
        // The corrected array dest_rri replaces the input under the same key, so later
        // interceptors see only the calculator's intervals.
        data.putData(DataType.DataKey.rri, hrResult.dest_rri);

        if (hrResult.is_modified) {
            String result = gson.toJson(hrResult);
            logD(TAG, "flash:" + flash + ", instanceId(" + mHrCalculator.getInstanceId() + "): " + result);
        }
        return data;
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        String fwVersionStr = DeviceInfoUtils.getFwVersion(mDevice);
        // Samples from devices that isVV330_1 matches by firmware version and model are never
        // rewritten.
        if (ABPMUtils.isVV330_1(fwVersionStr, mDevice.getModel())) {
            return false;
        }

        Long time = (Long) data.getData(DataType.DataKey.time);
        final int[] rri = (int[]) data.getData(DataType.DataKey.rri);

        // A missing time or an empty rri is only logged and falls through to the final false; the
        // base class decides only when both are present and the calculator still exists.
        if (time == null) {
            logD(TAG, "flash:" + flash + ", time is null, ignore HRInterceptor");
        } else if (ListUtils.isEmpty(rri)) {
            logD(TAG, "flash:" + flash + ", rri is empty, ignore HRInterceptor");
        } else if (mHrCalculator == null) {
            return false;
        } else {
            return super.shouldIntercept(data);
        }
        return false;
    }

    /**
     * Serializes a char array as a JSON array of ints and back.
     */
    public static class CharArrayIntAdapter implements JsonSerializer<char[]>, JsonDeserializer<char[]> {
        @Override
        public char[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null) {
                return null;
            }
            // Expects a JSON array and narrows each element's integer to a char, so 65 reads back
            // as 'A' and values outside 0..65535 wrap around.
            JsonArray array = json.getAsJsonArray();
            char[] rs = new char[array.size()];
            for (int i = 0; i < array.size(); i++) {
                rs[i] = (char) array.get(i).getAsInt();
            }
            return rs;
        }

        @Override
        public JsonElement serialize(char[] value, Type typeOfSrc, JsonSerializationContext context) {
            if (value == null) {
                return JsonNull.INSTANCE;
            }
            JsonArray array = new JsonArray();
            for (int i = 0; i < value.length; i++) {
                // Each char is widened to its UTF-16 code unit value.
                array.add((int) value[i]);
            }
            return array;
        }
    }
}
