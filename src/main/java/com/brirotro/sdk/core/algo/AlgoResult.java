/*
 * Holds one AlgoResult from the native algo call. It carries heart-rate, rri/rwl, RMSSD, noise and
 * SNR values, posture, calibration, activity and respiration values, error codes and a filtered
 * ECG waveform, as the field comments describe.
 */
package com.brirotro.sdk.core.algo;

import java.util.Arrays;

/**
 * result of algo
 */
public class AlgoResult {

    /*心率*/
    public int hr;
    /*RR间期数组*/
    public int[] rri;
    /*RR间期位置*/
    public int[] rwl;
    /**
     * RMSSD
     */
    public int hrv;

    /*运算错误代码*/
    public int error;
    /**
     * ECG信号噪声
     */
    public int noise;
    /*
     * ECG信号信噪比
     * */
    public double snr;
    /*姿态*/
    public int posture;

    /**
     * 标定进度
     */
    public float calibration_progress;
    /*活动强度指数*/
    public int activityScore;
    /*活动类型*/
    public int activity;
    /*呼吸率*/
    public int rr;
    /*平均呼吸率*/
    public int avRR;
    /*呼吸率错误码*/
    public int rr_error_code;
    /*ecg滤波后波形*/
    public double[] denoiseEcg;

    /**
     * Stores every argument as given. The arrays are kept by reference, so later writes to the
     * caller's rri, rwl or denoiseEcg arrays also show through this object.
     */
    public AlgoResult(int hr, int[] rri, int[] rwl, int hrv, int error, int noise, double snr, int posture,
                      float calibration_progress, int activityScore, int activity, int rr, int avRR, int rr_error_code,
                      double[] denoiseEcg) {
        this.hr = hr;
        this.rri = rri;
        this.rwl = rwl;
        this.hrv = hrv;
        this.error = error;
        this.noise = noise;
        this.snr = snr;
        this.posture = posture;
        this.calibration_progress = calibration_progress;
        this.activityScore = activityScore;
        this.activity = activity;
        this.rr = rr;
        this.avRR = avRR;
        this.rr_error_code = rr_error_code;
        this.denoiseEcg = denoiseEcg;
    }

    /**
     * Leaves every numeric field at zero and all three arrays null. toString then prints each of
     * those arrays as null.
     */
    public AlgoResult() {
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents rather than identity hashes. Because denoiseEcg is
        // included in full, the string grows with the waveform length.
        return "AlgoResult{" +
                "hr=" + hr +
                ", rri=" + Arrays.toString(rri) +
                ", rwl=" + Arrays.toString(rwl) +
                ", hrv=" + hrv +
                ", error=" + error +
                ", noise=" + noise +
                ", snr=" + snr +
                ", posture=" + posture +
                ", calibration_progress=" + calibration_progress +
                ", activityScore=" + activityScore +
                ", activity=" + activity +
                ", rr=" + rr +
                ", avRR=" + avRR +
                ", rr_error_code=" + rr_error_code +
                ", denoiseEcg=" + Arrays.toString(denoiseEcg) +
                '}';
    }
}
