/*
 * startActivityCalibration begins a run by registering the helper on the event bus. Each
 * CalibrationUnit for this device and this stream (flash or real-time) adds the packet's
 * meanDeviation to a running sum and reports progress. After SAMPLES packets the mean is stored,
 * the helper unregisters, and onSuccess receives the mean under "activityBaseline".
 * ActivityInterceptor reads the stored value through baselineKey and subtracts it.
 */
package com.brirotro.sdk.data.stream.activity;

import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.data.stream.CalibrationUnit;
import com.brirotro.sdk.device.vv330.VV330Manager;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.open.VivaLINKMMKV;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity calibration: while the wearer keeps still, the acceleration of 30 samples (seconds)
 * is collected; its mean deviation from gravity becomes the resting activity level of the
 * device, kept under "activity_baseline_" + device id.
 */
public class ActivityCalibrationHelper {

    private static final int SAMPLES = 30;

    private final Device mDevice;
    private final boolean isFlash;
    private final VV330Manager.CalibrationCallback callback;
    /**
     * started, count and deviationSum are changed only under the lock on this. started turns away
     * a second run and drops packets that arrive after a stop.
     */
    private boolean started;
    private int count;
    private double deviationSum;

    public ActivityCalibrationHelper(Device device, boolean isFlash, VV330Manager.CalibrationCallback callback) {
        this.mDevice = device;
        this.isFlash = isFlash;
        this.callback = callback;
    }

    public static String baselineKey(Device device) {
        return "activity_baseline_" + device.getId();
    }

    /** The mean deviation of the acceleration magnitudes from their mean. */
    static double meanDeviation(Motion[] acc) {
        double[] magnitude = new double[acc.length];
        double mean = 0;
        for (int i = 0; i < acc.length; i++) {
            magnitude[i] = Math.sqrt((double) acc[i].getX() * acc[i].getX() + (double) acc[i].getY() * acc[i].getY()
                    + (double) acc[i].getZ() * acc[i].getZ());
            mean += magnitude[i];
        }
        mean /= acc.length;
        double deviation = 0;
        for (double m : magnitude) {
            deviation += Math.abs(m - mean);
        }
        return deviation / acc.length;
    }

    /**
     * A second start while a run is active leaves that run untouched and reports
     * CALIBRATION_IN_PROCESS. Otherwise the counters are reset before registering, so packets from
     * an earlier run never count.
     */
    public synchronized void startActivityCalibration() {
        if (started) {
            callback.onFailure(VV330Manager.CalibrationCallback.CALIBRATION_IN_PROCESS, "previous calibration is in processing");
            return;
        }
        started = true;
        count = 0;
        deviationSum = 0;
        EventBusHelper.register(this);
        callback.onStart();
    }

    /**
     * This is also called from onDataReceived while it holds the lock, which works because the
     * lock is reentrant. A stop from outside ends the run without calling onSuccess or onFailure.
     */
    public synchronized void stopActivityCalibration() {
        started = false;
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onDataReceived(CalibrationUnit unit) {
        SampleData data = unit.data;
        if (data == null || !mDevice.getId().equals(data.getDeviceID()) || data.isFlash() != isFlash) {
            return;
        }
        Motion[] acc = data.getACC();
        if (acc == null || acc.length == 0) {
            return;
        }
        // The deviation is computed before taking the lock, so the lock guards only the counters.
        // started is checked afterwards, so a packet that arrives just after a stop is dropped.
        double deviation = meanDeviation(acc);
        Map<String, Object> result = null;
        synchronized (this) {
            if (!started) {
                return;
            }
            deviationSum += deviation;
            count++;
            // Progress uses integer division: count 1 gives 3, count 15 gives 50, and count 30
            // gives 100.
            callback.onProgress(Math.min(100, count * 100 / SAMPLES));
            if (count >= SAMPLES) {
                double baseline = deviationSum / count;
                VivaLINKMMKV.defaultMMKV().putFloat(baselineKey(mDevice), (float) baseline);
                stopActivityCalibration();
                result = new HashMap<>();
                result.put("activityBaseline", baseline);
            }
        }
        // onSuccess runs after the synchronized block, so the callback does not hold this helper's
        // lock.
        if (result != null) {
            callback.onSuccess(result);
        }
    }
}
