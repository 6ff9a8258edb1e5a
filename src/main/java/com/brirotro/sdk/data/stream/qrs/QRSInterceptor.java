/*
 * Interceptor that runs QRS analysis on each ECG sample and writes rri, hr, rmssd, denoiseEcg, snr
 * and noise into it. It returns the previous sample rather than the current one. The previous
 * sample is stored in MMKV as a flatbuffer, keyed by device id and flash flag, so the one-sample
 * delay carries over to new instances. The stored sample is dropped when its frequencies differ or
 * it is too old. Both samples go through BaseLineRemover. When the remover's output has the
 * previous sample's time, its denoiseEcg replaces the previous sample's. A time of -1 acts as a
 * flush that returns the cached sample.
 */
package com.brirotro.sdk.data.stream.qrs;

import android.util.Log;

import com.brirotro.sdk.core.qrs.QRSResult;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.BaseLineRemover;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.proto.flatbuffer.V2_FBS_SampleDataUtils;
import com.brirotro.sdk.open.utils.DenoiseTool;
import com.brirotro.sdk.utils.LogCommon;

import java.io.Serializable;
import java.util.List;

public class QRSInterceptor extends DataInterceptor implements Serializable {

    private DenoiseTool mQRSManager;
    private BaseLineRemover remover;
    public static final String cacheKeyPre = "QRSInterceptor";

    public QRSInterceptor(Device device, boolean flash) {
        super(device, flash);

        mQRSManager = new DenoiseTool(flash);
        remover = new BaseLineRemover(device, new BaseLineRemover.Listener() {
            @Override
            public void onDataPop(Device device, SampleData result) {

            }
        });
        TAG = "QRSInterceptor";
    }

    // QRSInterceptor_{deviceId}{flash}_fbs
    public static String getQRSCacheKey(String deviceId, boolean flash) {
        // For device id "D1" with flash true the key is "QRSInterceptor_D1true_fbs".
        return cacheKeyPre + "_" + deviceId + flash + "_fbs";
    }

    public static void putQRSCacheData(String deviceId, boolean flash, SampleData sampleData) {
        final String cacheKey = getQRSCacheKey(deviceId, flash);
        byte[] data = V2_FBS_SampleDataUtils.serializeSampleData(sampleData);
        //最新的qrs缓存数据
        VivaLINKMMKV.defaultMMKV().encode(cacheKey, data);
    }

    public static SampleData getPreQRSCacheData(String deviceId, boolean flash) {
        final String cacheKey = getQRSCacheKey(deviceId, flash);
        // The empty default means a missing key and an empty stored value both yield null.
        byte[] bytes = VivaLINKMMKV.defaultMMKV().decodeBytes(cacheKey, new byte[]{});
        if (bytes != null && bytes.length > 0) {
            return V2_FBS_SampleDataUtils.deserializeSampleData(bytes);
        }
        return null;
    }

    public static void removeQRSCacheData(String deviceId, boolean flash) {
        final String cacheKey = getQRSCacheKey(deviceId, flash);
        VivaLINKMMKV.defaultMMKV().remove(cacheKey);
    }

    @Override
    public void destroy() {
        super.destroy();
        remover.destroy();
        // After destroy the manager is null, so shouldIntercept rejects further samples, except
        // those with time -1.
        if (mQRSManager != null && !mQRSManager.isReseted()) {
            mQRSManager.destroy();
            mQRSManager = null;
        }
    }


    /**
     * 计算RRI、HR等并写入当前的sampleData中
     * time为-1时直接返回缓存的上一条数据
     * 将 RWL 写入到 preData 中
     *
     * @param data
     * @return 返回缓存的上一条数据
     */
    @Override
    public SampleData process(SampleData data) {
        if (data.getTime() == -1L) {
            // Flush path: returns the cached sample without computing anything or removing it from
            // storage.
            return getPreQRSCacheData(data.deviceID, data.isFlash());
        } else {

            QRSResult result = mQRSManager.calculate(data, isAnimalHrEnable());

            /**
             * 直接修改当前的SampleData其余的数据不进行修改
             */
            data.putData(DataType.DataKey.rri, result.rri);

            //记录了RRI以及HR
            data.putData(DataType.DataKey.hr, result.HR);

            data.putData(DataType.DataKey.rmssd, result.rMSSD);

            if(result.code!=0){
                // code不为0时,将HR替换为code
                data.putData(DataType.DataKey.hr, result.code);
            }

            //保存了降噪的数据
            data.putData(DataType.DataKey.denoiseEcg, result.ecg);

            // 其余字段
            data.putData(DataType.DataKey.snr, result.snr);
            data.putData(DataType.DataKey.noise, result.noise);

            // 更换数据
            SampleData preData = getPreQRSCacheData(data.deviceID, data.isFlash());
            // The cached sample is discarded when either frequency type differs, or when the gap
            // exceeds 30 days (2,592,000,000 ms) for product type 1 or 4 days (345,600,000 ms) for
            // product type 0; other product types have no age limit.
            if (preData != null
                    && preData.getTime() != null
                    && data.getTime() != null
                    && (preData.getDataType(DataType.DataKey.accFrequency) != data.getDataType(DataType.DataKey.accFrequency)
                    || preData.getDataType(DataType.DataKey.ecgFrequency) != data.getDataType(DataType.DataKey.ecgFrequency)
                    || (mDevice.getProductType() == 1 ? data.getTime() - preData.getTime() > 30 * 24 * 60 * 60 * 1000L :
                    (mDevice.getProductType() == 0 ? data.getTime() - preData.getTime() > 4 * 24 * 60 * 60 * 1000L : false)))) {
                // frequency change or time span too long
                preData = null;
            }

            // Seeds an empty remover with the cached sample, for example after a restart, so its
            // baseline has context before the current sample.
            if (preData != null && remover.getListSize() == 0) {
                remover.handle(preData);
            }

            /**<p>
             * 所有的数据都会经过BaseLineRemover
             */
            SampleData result2 = remover.handle(data);
            // Compares the unboxed longs so that equal times in different Long objects still
            // match.
            if (result2 != null && preData != null && result2.getTime().longValue() == preData.getTime().longValue()) {
                preData.putData(DataType.DataKey.denoiseEcg, result2.getData(DataType.DataKey.denoiseEcg));
            }

            //替换缓存
            putQRSCacheData(data.deviceID, data.isFlash(), data);

            if (preData != null) {
                try {
                    // The gap decides the output: a gap of 0 or less returns null, 2500 ms or more
                    // returns the previous sample without rwl, and anything between adds the
                    // current result's rwl to the previous sample when its code is 0. With
                    // previous 1000 and current 2000, the gap of 1000 gets rwl.
                    long dtTime = data.getTime() - preData.getTime();
                    if (dtTime <= 0) {
                        logW(TAG, "flash = " + flash + ", discontinuous data: preTime = " + preData.time + ", currTime = " + data.time);
                        return null;
                    } else if (dtTime >= 2500) {
                        logW(TAG, "flash = " + flash + ", discontinuous data: preTime = " + preData.time + ", currTime = " + data.time);
                        return preData;
                    }else {
                        /**
                         * <p>将 RWL 写入到上一个缓存数据
                         */
                        if (result.code == 0) {
                            preData.putData(DataType.DataKey.rwl, result.rwl);
                        }
                        return preData;
                    }

                } catch (Exception e) {
                    // Any exception is logged and the method falls through to return null.
                    logE(TAG, Log.getStackTraceString(e));
                }
            }
            return null;
        }
    }


    /**
     * 判断是否需要处理当前数据
     *
     * @param data
     * @return
     */
    @Override
    public boolean shouldIntercept(SampleData data) {
        Long time = (Long) data.getData(DataType.DataKey.time);
        if (time == null) {
            logD(TAG, LogCommon.getPrefix(mDevice) + ", time is null, ignore " + TAG);
            return false;
        }

        // Flush signals are accepted before the ecg and manager checks, so they pass even without
        // ECG data.
        if (time == -1L) {
            logW(TAG, LogCommon.getPrefix(mDevice) + ", cache data post signal time = -1");
            return true;
        }

        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        if (ecg == null || ecg.length <= 0) {
            logD(TAG,"TIME: " + time + ", ecg is empty, ignore " + TAG);
            return false;
        }

        if (mQRSManager == null) {
            return false;
        }

        return super.shouldIntercept(data);
    }

    /**
     * 是否启用动物心率算法
     * @return
     */
    private boolean isAnimalHrEnable() {
        return DeviceSetup.getInstance().isAnimalHrAlgoEnable(mDevice);
    }
}
