/*
 * Each packet's millivolt values are appended to a tail carried over from the previous packet.
 * Each output point is the mean of up to five points ending at it, and the last four values are
 * kept as the tail for the next packet. Smoothing therefore runs across packet boundaries until
 * clear.
 */
package com.brirotro.sdk.data.stream.ecgsmooth;

import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

/**
 * Puts the ECG in millivolts and a smoothed copy of it (a 5-point moving average that continues
 * across packets) on each sample; with keepRaw off the smoothed trace replaces nothing else.
 */
public class EcgSmoothInterceptor extends DataInterceptor {

    private static final int WINDOW = 5;
    private final boolean keepRaw;
    /**
     * Holds at most WINDOW - 1 values from earlier packets. It is empty at start and after clear,
     * so the first points then average over fewer values.
     */
    private float[] tail = new float[0];

    public EcgSmoothInterceptor(Device device, boolean flash, boolean keepRaw) {
        super(device, flash);
        this.keepRaw = keepRaw;
        TAG = "EcgSmoothInterceptor";
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        return super.shouldIntercept(data) && data.getECG() != null && data.getECG().length > 0;
    }

    @Override
    public SampleData process(SampleData data) {
        float[] mv = data.getEcgInMillivolt();
        float[] all = new float[tail.length + mv.length];
        System.arraycopy(tail, 0, all, 0, tail.length);
        System.arraycopy(mv, 0, all, tail.length, mv.length);
        float[] smooth = new float[mv.length];
        // Example with an empty tail and mv = [1,2,3,4,5,6]: smooth is [1, 1.5, 2, 2.5, 3, 4]. The
        // first four points average only the values seen so far.
        for (int i = 0; i < mv.length; i++) {
            int end = tail.length + i;
            int from = Math.max(0, end - WINDOW + 1);
            float sum = 0;
            for (int j = from; j <= end; j++) {
                sum += all[j];
            }
            smooth[i] = sum / (end - from + 1);
        }
        // After the example the tail is [3,4,5,6], so a next value of 7 smooths to 5. min covers a
        // total shorter than four points.
        int keep = Math.min(WINDOW - 1, all.length);
        tail = java.util.Arrays.copyOfRange(all, all.length - keep, all.length);
        if (keepRaw) {
            data.putData(DataType.DataKey.ecgInMillivolt, mv);
        }
        data.putData(DataType.DataKey.smoothEcgInMillivolt, smooth);
        return data;
    }

    @Override
    public void clear() {
        // Emptying the tail keeps the next packet from being averaged with values from before the
        // clear.
        tail = new float[0];
    }
}
