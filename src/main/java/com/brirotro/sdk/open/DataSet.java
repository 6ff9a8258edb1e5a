package com.brirotro.sdk.open;

import java.io.Serializable;

/**
 * A window of samples in arrays, as SampleDataCache builds it for charts and analysis: per
 * sample its ECG, heart rate, and the acceleration axes with each point's time offset (ms)
 * within the sample; ECG magnification and acceleration accuracy come from the first sample.
 */
public class DataSet implements Serializable {
    public int magnification;
    public int acc_accuracy;
    public int[] hr;
    public int[][] ecg;
    public int[][] times;
    public int[][] x;
    public int[][] y;
    public int[][] z;
}
