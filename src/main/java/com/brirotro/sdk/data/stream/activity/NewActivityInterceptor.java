/*
 * Each accepted sample has its acceleration split into x, y and z arrays. These are passed, with
 * the ECG, the sample time and a magnification, to the interceptor's single AlgoDetector. The
 * score and state it returns are written back onto the same sample, which is then handed on.
 */
package com.brirotro.sdk.data.stream.activity;

import com.brirotro.sdk.core.algo.AlgoDetector;
import com.brirotro.sdk.core.algo.AlgoResult;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

/**
 * The activity score and state of a packet from the native algorithm (AlgoDetector), fed with
 * the packet's ECG and acceleration.
 */
public class NewActivityInterceptor extends DataInterceptor {

    private AlgoDetector detector;

    public NewActivityInterceptor(Device device, boolean flash) {
        super(device, flash);
        TAG = "NewActivityInterceptor";
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        // The algorithm call needs the ECG, acceleration and a positive time. A sample missing any
        // of them passes on unchanged.
        return super.shouldIntercept(data) && data.getACC() != null && data.getACC().length > 0
                && data.getECG() != null && data.getTime() != null && data.getTime() > 0;
    }

    @Override
    public SampleData process(SampleData data) {
        // The detector is built on the first processed sample and again after every clear. One
        // detector therefore sees a stream's packets in order until clear is called.
        if (detector == null) {
            detector = new AlgoDetector();
        }
        Motion[] acc = data.getACC();
        int[] x = new int[acc.length];
        int[] y = new int[acc.length];
        int[] z = new int[acc.length];
        for (int i = 0; i < acc.length; i++) {
            x[i] = acc[i].getX();
            y[i] = acc[i].getY();
            z[i] = acc[i].getZ();
        }
        Integer magnification = data.getData(DataType.DataKey.magnification);
        // When the sample carries no magnification, 3776 is passed instead.
        AlgoResult result = detector.algo(data.getECG(), data.getTime(), x, y, z, 0,
                magnification == null ? 3776 : magnification);
        // A null result leaves the sample without activityScore and activityState; the sample is
        // still handed on.
        if (result != null) {
            data.putData(DataType.DataKey.activityScore, result.activityScore);
            data.putData(DataType.DataKey.activityState, result.activity);
        }
        return data;
    }

    @Override
    public void clear() {
        // Dropping the detector makes the next processed sample start with a new AlgoDetector.
        detector = null;
    }
}
