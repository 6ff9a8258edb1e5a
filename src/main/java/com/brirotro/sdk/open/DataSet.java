package com.brirotro.sdk.open;

import java.io.Serializable;

/**
 * A window of samples laid out for analysis and charts: per sample its ECG, heart rate and
 * accelerometer axes with their time offsets, plus the ECG magnification and ACC accuracy.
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
