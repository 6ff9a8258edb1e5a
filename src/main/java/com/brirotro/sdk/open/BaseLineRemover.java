/*
 * Removes baseline wander from one device's ECG stream by holding recent samples in a small cache.
 * handle adds each new sample and checks the time gaps between neighbouring samples. While the
 * cache fills, it passes the new sample on with its raw ECG. After that it filters and emits the
 * middle sample, or resets the cache when the stream breaks. Each emitted sample goes to onDataPop
 * and is also returned.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.baseline.BaselineFilter;
import com.brirotro.sdk.data.stream.qrs.BaseLineCache;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.LogCommon;

import java.util.List;

public class BaseLineRemover {
    public static final String TAG = "BaseLineRemover";
    private BaseLineCache cache;
    private Device device;
    private Listener listener;
    private static final int sCacheSize = 3;

    public interface Listener {
        void onDataPop(Device device, SampleData outSampleData);

        /**
         * Called with the whole cache list whenever a gap between neighbouring samples falls
         * outside the continuity range; the deprecated variant below is not called from this
         * class.
         */
        default void onDataDiscontinuous(Device device, List<SampleData> cacheList) {
        }

        @Deprecated
        default void onDataDiscontinous(Device device, List<SampleData> cacheList) {
        }

        default void onError(Device device, int errorCode, String errorMsg) {
        }
    }

    /**
     * A null listener fails at once, because handle calls the listener without checking; device is
     * only passed on to callbacks and logs.
     */
    public BaseLineRemover(Device device, Listener listener) {
        if (listener == null) {
            throw new RuntimeException("null listener !!");
        }

        this.device = device;
        this.listener = listener;
        this.cache = new BaseLineCache(sCacheSize);
    }

    /**
     * Writes into intArray in place: each value is rounded to two decimals, then truncated toward
     * zero, so 12.996 gives 13.0 then 13, and 12.994 gives 12.99 then 12; only the shorter length
     * is copied, and a null filter result leaves intArray unchanged.
     */
    private int[] doubleArray2IntArray(double[] doubleArray, int[] intArray) {
        if (doubleArray == null) {
            return intArray;
        }
        for (int i = 0; i < Math.min(doubleArray.length, intArray.length); i++) {
            double r = Math.round(doubleArray[i] * 100) / 100.0;
            intArray[i] = (int) r;
        }
        return intArray;
    }

    private String getTimeArray(List<SampleData> input) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < input.size(); i++) {
            sb.append(((Long) input.get(i).getData(DataType.DataKey.time)).longValue());
            if (i != input.size() - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private void handleData(SampleData sampleData) {
        int[] raw = ((int[]) sampleData.getData(DataType.DataKey.ecg));
        double[] filter = BaselineFilter.filter(cache.ecg);
        int[] intArray = doubleArray2IntArray(filter, raw);
        sampleData.putData(DataType.DataKey.denoiseEcg, intArray);
    }

    /**
     * A gap of 1000 counts as continuous, but 500, 2000 or a backwards gap (later time smaller)
     * does not.
     */
    private boolean isContinuousData(SampleData sd0, SampleData sd1) {
        long duration = sd1.time - sd0.time;
        return duration < 2000 && duration > 500;
    }

    public void destroy() {
        cache.clear();
    }

    public int getListSize() {
        return cache.size();
    }

    public SampleData handle(SampleData sampleData) {
        BaseLineCache input = cache;
        SampleData dataPop = sampleData;

        input.add(sampleData);
        // The first sample has no neighbour yet, so its raw ECG doubles as the denoised signal.
        if (input.size() == 1) {
            sampleData.putData(DataType.DataKey.denoiseEcg, sampleData.getECG());
        } else if (input.size() == 2) {
            if (!isContinuousData(input.get(0), input.get(1))) {
                listener.onDataDiscontinuous(device, input.getList());
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", not continuous data: times = " + getTimeArray(input.getList()) + ", flash = " + sampleData.isFlash());
                //not continuous data
                input.remove(0);
            }
            sampleData.putData(DataType.DataKey.denoiseEcg, sampleData.getECG());
        } else {
            // The middle sample is filtered against the whole cache and emitted, so output lags
            // input by one sample.
            if (isContinuousData(input.get(1), input.get(2))) {
                handleData(input.get(1));
                dataPop = input.get(1);
            } else {
                //not continuous data
                LogUtils.w(TAG, LogCommon.getPrefix(device) + ", not continuous data: times = " + getTimeArray(input.getList()) + ", flash = " + sampleData.isFlash());
                listener.onDataDiscontinuous(device, input.getList());
                listener.onDataPop(device, input.get(1));
                dataPop = input.get(1);
                input.remove(0);
                input.remove(0);
                return dataPop;
            }
        }
        listener.onDataPop(device, dataPop);
        return dataPop;
    }
}
