/*
 * Builds a per-device posture detector, feeds it accelerometer samples through a PostureDataCache,
 * and separately stores lying and sitting calibration baselines as UTF-8 JSON in the default MMKV
 * store. detectPosture first marks each sample as calculating. It then sets up the cache from the
 * sample's frequencies and accuracy, appends samples that arrive within 2500 ms after the previous
 * one, and calls the detector only once the cache is full. A gap or a backward time step clears
 * the cache and restarts it with the current sample. destroy releases the detector handle obtained
 * in the constructor.
 */
package com.brirotro.sdk.data.stream.posture;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.posture.ParamLying;
import com.brirotro.sdk.core.posture.ParamSitting;
import com.brirotro.sdk.core.posture.PostureDetector;
import com.brirotro.sdk.core.posture.PostureState;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.nio.charset.StandardCharsets;

/**
 * 计算姿态
 */
public class PostureHandler {

    public static final String TAG = "PostureHandler";
    /**
     * Capacity handed to cache.init; no posture is computed until this many samples are cached.
     */
    private static final int sCacheSize = 30;
    private Device device;
    private boolean flash;
    /**
     * Handle from PostureDetector.getDetector for this device id and flash flag, passed to every
     * detection call and released in destroy.
     */
    private long postureInstance;
    private volatile PostureDataCache cache;


    public PostureHandler(Device device, boolean flash) {
        this.device = device;
        this.flash = flash;
        postureInstance = PostureDetector.getDetector(device.getId(), flash);
        cache = new PostureDataCache();

    }

    //生成MMKV存储的key
    public static String getKey(String deviceId, PostureCalibrationHelper.CalibrationType type) {
        // Key has no separator before the id, e.g. "PostureHandler_" + type + "_calibration" +
        // "A1", so lying and sitting baselines of one device never share a key.
        String key = "PostureHandler_" + type + "_calibration" + deviceId;
        return key;
    }

    //从本地存储中读取躺姿基线参数
    public static ParamLying getLyingParam(String deviceId) {
        byte[] data = VivaLINKMMKV.defaultMMKV().decodeBytes(getKey(deviceId, PostureCalibrationHelper.CalibrationType.lying), null);
        // Returns null when no baseline was ever stored for this device and type.
        if (data == null) return null;
        String lyingJson = new String(data, StandardCharsets.UTF_8);

        ParamLying result = GSON.fromJson(lyingJson, ParamLying.class);
        return result;
    }

    //从本地存储中读取坐姿基线参数
    public static ParamSitting getSittingParam(String deviceId) {
        byte[] data = VivaLINKMMKV.defaultMMKV().decodeBytes(getKey(deviceId, PostureCalibrationHelper.CalibrationType.sitting), null);
        if (data == null) return null;
        String sittingJson = new String(data, StandardCharsets.UTF_8);

        ParamSitting result = GSON.fromJson(sittingJson, ParamSitting.class);
        return result;
    }

    //将躺姿基线参数写入到本地存储中
    public static void putLyingParam(String deviceId, ParamLying paramLying) {
        String lyingJson = GSON.toJson(paramLying);
        byte[] data = lyingJson.getBytes(StandardCharsets.UTF_8);
        // Overwrites any earlier lying baseline for the same device.
        VivaLINKMMKV.defaultMMKV().encode(getKey(deviceId, PostureCalibrationHelper.CalibrationType.lying), data);
    }

    //将坐姿基线参数写入到本地存储中
    public static void putSittingParam(String deviceId, ParamSitting paramSitting) {
        String sittingJson = GSON.toJson(paramSitting);
        byte[] data = sittingJson.getBytes(StandardCharsets.UTF_8);
        VivaLINKMMKV.defaultMMKV().encode(getKey(deviceId, PostureCalibrationHelper.CalibrationType.sitting), data);
    }

    public void clear() {
        // Only empties the sample cache; the detector handle stays valid, unlike destroy.
        cache.clear();
    }

    public void destroy() {
        cache.clear();
        // Releases the detector with the same id and flash pair used to create it in the
        // constructor.
        PostureDetector.destroyDetector(device.getId(), flash);
    }

    /**
     * 检测当前的体位
     */
    public PostureState detectPosture(SampleData data) {
        PostureState postureState = PostureState.posture_calculating;
        // Written up front so every sample carries a posture value even when no detection runs.
        data.putData(DataType.DataKey.posture, postureState.ordinal());
        if (!cache.isInitialized()) {
            // 初始化缓存
            int frequency = (Integer) data.getData(DataType.DataKey.accFrequency);
            int ecgFrequency = (Integer) data.getData(DataType.DataKey.ecgFrequency);
            int accAccuracy = (Integer) data.getData(DataType.DataKey.accAccuracy);
            cache.init(frequency, ecgFrequency, accAccuracy, sCacheSize);
        }
        //如果cache中没有值就直接保存
        if (cache.dataSize() == 0) {
            cache.add(data);
        } else {
            //取cache中保持的最后一个Entry的数据
            SampleData preData = cache.getData(cache.dataSize() - 1);
            long postureThreshold = 2500L;
            // Accepts only 0 <= gap <= 2500 ms: with a previous time of 10000, a sample at 12400
            // is appended, while 12600 or 9990 take the reset branch.
            if (data.getTime() >= preData.getTime() && data.getTime() - preData.getTime() <= postureThreshold) {
                //将当前的SampleData缓存
                //判断如果不够需要list中的数量,状态直接置为计算中,否则直接计算
                cache.add(data);
                if (cache.isFull()) {
                    // x,y,z 和 精度获得结果
                    postureState = PostureDetector.detectPosture(postureInstance, cache.x, cache.y, cache.z, cache.x.length, cache.getAccAccuracy());
                    data.putData(DataType.DataKey.posture, postureState.ordinal());
                } else {
                    //当前缓存不够计算的,直接返回
                    postureState = PostureState.posture_calculating;
                }
            } else {
                LogUtils.d(LogCommon.getPrefix(device) + ", detectPosture, discontinuous data: pre = " + preData.getTime() + ", current = " + data.getTime());
                // Restarts the window at the current sample so detection resumes only after the
                // cache refills.
                cache.clear();
                cache.add(data);
                postureState = PostureState.posture_calculating;
            }
        }
        return postureState;
    }
}
