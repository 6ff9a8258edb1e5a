/*
 * Wraps one native algorithm instance. The constructor stores the handle that create() returns,
 * and each algo call passes that handle to native code together with the ECG and three-axis
 * acceleration arrays.
 */
package com.brirotro.sdk.core.algo;

import com.brirotro.sdk.core.Library;

/**
 * use native algo
 */
public class AlgoDetector {
    /**
     * Native handle. It is -1 only until the constructor's createAlgo call replaces it.
     */
    private long instancePtr = -1L;

    public AlgoDetector() {
        createAlgo();
    }

    public AlgoResult algo(int[] ecg, long ts_sys, int[] axis_x, int[] axis_y, int[] axis_z,  int indexGap, int magnification) {
        return algo(instancePtr, ecg, ts_sys, axis_x, axis_y, axis_z, indexGap, magnification);
    }

    public native AlgoResult algo(long instancePtr, int[] ecg, long ts_sys, int[] axis_x, int[] axis_y, int[] axis_z, int indexGap, int magnification);

    public void createAlgo() {
        instancePtr = create();
    }

    public native long create();

    static {
        Library.loadLibrary();
    }
}
