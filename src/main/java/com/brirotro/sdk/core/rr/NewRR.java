/*
 * Turns per-packet sample data into an RR value through a native instance. handleSampleData
 * decimates the packet's ECG to frequency samples, picks five or ten acceleration points and
 * scales rwl positions, then appends all of them to native code, which returns a value or an
 * encoded error. setDataFrequency must run before the first packet because the ECG buffer length
 * comes from it. preTime and preRR carry state between packets: a time gap triggers reset, and the
 * previous valid value is returned while native code reports errors.
 */
package com.brirotro.sdk.core.rr;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.Library;
import com.brirotro.sdk.data.stream.packagelost.PackageValidator;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.ObjectPool;

public class NewRR {

    private static final String TAG = "NewRR";

    /**
     * Returned when no current value is available, and the starting value of preRR.
     */
    private static final int defaultRR = -101;

    private int instanceId;
    private Device device;

    /**
     * 上一次计算的RR
     */
    private float preRR = defaultRR;

    /**
     * volatile so that reset, which replays the flag onto rebuilt instances, sees a useSelfRWL
     * call made from another thread.
     */
    private volatile boolean useSelfRWL = false;

    private PackageValidator validator;
    private long preTime;

    private int frequency;

    /**
     * Stays Integer.MIN_VALUE until the first append. getAverageRR casts it to float.
     */
    private double averageRR = Integer.MIN_VALUE;

    /**
     * The ensure methods create these pools lazily and rebuild them when the needed length
     * changes. The Integer fields record the array length that each current pool produces.
     */
    ObjectPool<double[]> ecgArrPool;
    Integer finalNeededEcgLength;
    ObjectPool<int[]> accArrPool;
    Integer finalNeededAccLength;

    /**
     * The native instance exists immediately, but frequency stays 0 here until setDataFrequency is
     * called.
     */
    public NewRR(Device device) {
        this.device = device;
        this.instanceId = newrr_new();
        validator = new PackageValidator();
    }

    /**
     * @param frequency Hz
     */
    public int setDataFrequency(int frequency) {
        // Keeps the frequency for ECG buffer sizing and for reset, and returns the native status
        // unchanged.
        this.frequency = frequency;
        return newrr_set_hz(instanceId, frequency);
    }

    /**
     * 对ECG降采样，并按放大倍数换算为double
     */
    public static void downgradeFrequencyToDoubleArr(int magnification, int[] ecg, double[] fftData) {
        // num is the shorter length and ecg.length / num is the stride. For example, 256 samples
        // into a 128-slot buffer give stride 2, keeping every second sample divided by
        // magnification. An empty ecg makes num 0, and the division then throws
        // ArithmeticException.
        int num = Math.min(fftData.length, ecg.length);
        // 降低采样频率
        int inter = ecg.length / num;
        for (int i = 0; i < num; i++) {
            fftData[i] = (double) ecg[i * inter] / magnification;
        }
    }

    private ObjectPool<int[]> ensureAccArrPool(int neededAccLength, int poolSize) {
        // 如果数据长度未变化，那么就不重复new pool
        if (accArrPool == null || (finalNeededAccLength != null && finalNeededAccLength != neededAccLength)) {
            // Reached only when there is no pool yet or the requested length changed. The lambda
            // reads the field each time it builds an array, so new arrays use the latest length.
            finalNeededAccLength = neededAccLength;
            accArrPool = new ObjectPool<>(() -> new int[finalNeededAccLength], poolSize);
        }
        return accArrPool;
    }

    private ObjectPool<double[]> ensureEcgArrPool(int neededEcgLength, int poolSize) {
        // 如果数据长度未变化，那么就不重复new pool
        if (ecgArrPool == null || (finalNeededEcgLength != null && finalNeededEcgLength != neededEcgLength)) {
            finalNeededEcgLength = neededEcgLength;
            ecgArrPool = new ObjectPool<>(() -> new double[finalNeededEcgLength], poolSize);
        }
        return ecgArrPool;
    }

    /**
     * Counts the entries that are not negative. For example, {120, 250, -1, -1, -1} gives 2, and
     * null gives 0.
     */
    static int getRWLLength(int[] rwl) {
        if (rwl == null) {
            return 0;
        }
        int length = rwl.length;
        for (int j : rwl) {
            if (j < 0) {
                length--;
            }
        }
        return length;
    }

    // 注意，只允许内部调用，保证参数有效性
    private float internalCalculateRR(int accMagnification, SampleData sampleData, int rwlMagnification) {
        // long time
        long time = (long) sampleData.getData(DataType.DataKey.time);

        // A missing rwl becomes five -1 slots and is stored back into sampleData.
        int[] rwl = (int[]) sampleData.getData(DataType.DataKey.rwl);
        if (rwl == null) {
            rwl = new int[]{-1, -1, -1, -1, -1};
            sampleData.putData(DataType.DataKey.rwl, rwl);
        }
        // Scales positions in place, which also changes the array held by sampleData; for example,
        // 500 with rwlMagnification 2 becomes 250.
        for (int i = 0; i < rwl.length; i++) {
            int r = rwl[i];
            rwl[i] = r == -1 ? -1 : r / rwlMagnification;
        }

        Motion[] motions = (Motion[]) sampleData.getData(DataType.DataKey.acc);
        // Uses five acceleration points, or fewer if the packet has fewer motions. A ten-motion
        // packet uses all ten unless DeviceSetup disables that for this device.
        int indexGap = 5;
        indexGap = Math.min(indexGap, motions.length);
        if (motions.length == 10) {
            if (!DeviceSetup.getInstance().isCloseTenFSInputRRAlgo(device)) {
                indexGap = 10;
            }
        }

        int accArrPoolSize = 3;
        ensureAccArrPool(indexGap, accArrPoolSize);
        // Picks evenly spaced motions; for example, 25 motions with indexGap 5 use indices 0, 5,
        // 10, 15 and 20.
        int accInterval = motions.length / indexGap;
        int[] axis_x = accArrPool.getInstance();
        int[] axis_y = accArrPool.getInstance();
        int[] axis_z = accArrPool.getInstance();
        // Rescales readings to a 2048 scale with a divisor of at least 1. For example, 8192
        // divides readings by 4, while 1000 divides by 1 because 1000 / 2048 is 0.
        int accsMagnification = Math.max(1, accMagnification / 2048);
        for (int i = 0; i < indexGap; i++) {
            Motion motion = motions[i * accInterval];
            axis_x[i] = motion.getX() / accsMagnification;
            axis_y[i] = motion.getY() / accsMagnification;
            axis_z[i] = motion.getZ() / accsMagnification;
        }

        int ecgArrPoolSize = 1;
        ensureEcgArrPool(frequency, ecgArrPoolSize);
        double[] ecg = ecgArrPool.getInstance();
        downgradeFrequencyToDoubleArr(sampleData.getMagnification(), sampleData.getECG(), ecg);
        // Passes the number of non-negative rwl entries rather than the array length. ecg.length
        // equals frequency.
        double result = newrr_append_ecg(instanceId, ecg, ecg.length, rwl, getRWLLength(rwl), indexGap, axis_x, axis_y, axis_z);
        // The moving average is refreshed after every append, whatever the append returned.
        this.averageRR = newrr_get_moving_average(instanceId);

        accArrPool.freeInstance(axis_x);
        accArrPool.freeInstance(axis_y);
        accArrPool.freeInstance(axis_z);
        ecgArrPool.freeInstance(ecg);
        // Updated for error results too, so the next packet's gap check always measures from this
        // packet.
        preTime = time;

        // A positive result below 5 returns -101 and one above the limit returns -102; neither
        // changes preRR. Otherwise the result is rounded to one decimal and stored, so 17.46
        // becomes 17.5.
        if (result > 0) {
            int maxRR = 60;
            // The limit is 35 only with exactly five acceleration points, and 60 with ten or with
            // fewer than five.
            if (indexGap == 5) {
                maxRR = 35;
            }
            if (result < 5) {
                return defaultRR;
            } else if (result > maxRR) {
                return -102; // 输出NM(-102)
            } else {
                preRR = (float) (Math.round(result * 10) / 10.0);
            }
        } else {
            // Non-positive results carry a code of result + 10000, so -9996 gives code 4, which
            // resets preRR to -101. Any other code keeps the last valid preRR.
            int code = (int) (result + 10000);
            if (code == 4) {
                preRR = defaultRR;
            }
            printLog(code);
        }
        return preRR;
    }

    private void printLog(int code) {
        // 过滤 -2
        if (code != -2) {
            LogUtils.w(TAG, "newrr_append_ecg return error code = " + code);
        }
    }

    /**
     * 正式计算RR
     */
    public float handleSampleData(int accMagnification, SampleData sampleData, int rwlMagnification) {
        // A first packet (preTime 0) or the first packet after a gap is still appended so that
        // native history starts, but it reports -101 and stores that in preRR. Only packets
        // continuous with the previous one return the computed value.
        long time = (long) sampleData.getData(DataType.DataKey.time);
        if (preTime > 0) {
            boolean disContinuous = validator.isDisContinuous(time, preTime);
            if (!disContinuous) {
                return internalCalculateRR(accMagnification, sampleData, rwlMagnification);
            }
            reset();
        }

        internalCalculateRR(accMagnification, sampleData, rwlMagnification);

        return preRR = defaultRR;
    }

    /**
     * 该函数作为清理函数，一般在当前NewRR对象使用完毕后调用，也可以认为是对象的析构函数
     */
    public void release() {
        // Setting preTime to 0 makes the next handleSampleData skip the gap check and treat its
        // packet as a first packet.
        newrr_release(instanceId);
        preTime = 0;
    }

    /**
     * 释放并重建底层实例，恢复RWL与频率设置
     */
    public void reset() {
        // Only 128 Hz and 250 Hz rebuild the instance; at any other frequency the native history
        // is kept. The self-rwl flag and the frequency are applied again to the new handle.
        if (frequency == 128 || frequency == 250) {
            newrr_release(instanceId);
            instanceId = newrr_new();
            if (useSelfRWL) {
                newrr_set_cal_rwl(instanceId, 1);
            }
            newrr_set_hz(instanceId, frequency);
        }
    }

    /**
     * The flag is set before the native call so that later resets replay it. It is never cleared.
     */
    public void useSelfRWL() {
        useSelfRWL = true;
        newrr_set_cal_rwl(instanceId, 1);
    }

    public float getPreRR() {
        return preRR;
    }

    public float getAverageRR() {
        return (float) averageRR;
    }

    /**
     * 设置instance的频率
     */
    public static native int newrr_set_hz(int instanceId, int Hz);

    /**
     * 初始化RR实例，返回instanceId
     */
    public static native int newrr_new();

    public static native void newrr_release(int instanceId);

    public static native int newrr_get_use_fft_fusion(int instanceId);

    public static native void newrr_set_cal_rwl(int instanceId, int flag);

    /**
     * 这里返回结果：使用的运动加速度校准FFT的结果
     */
    public static native int newrr_get_use_acc_result(int instanceId);

    public static native double newrr_get_moving_average(int instanceId);

    /**
     * 追加一段ECG与加速度数据，正值为RR，否则为错误码
     */
    public static native double newrr_append_ecg(int instanceId, double[] ecg, int ecg_length, int[] rwl, int rwl_length, int acc_length, int[] acc_x, int[] acc_y, int[] acc_z);

    static {
        Library.loadLibrary();
    }
}
