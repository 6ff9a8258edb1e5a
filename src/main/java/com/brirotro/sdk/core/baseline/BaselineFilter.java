package com.brirotro.sdk.core.baseline;

import java.util.Arrays;

/**
 * Baseline-wander removal for BaseLineRemover. The input is the ECG of three consecutive
 * one-second samples (BaseLineCache); the baseline is estimated by two median filters in a row
 * (about 200 ms, then about 600 ms wide), which keep QRS complexes and T waves out of it, and is
 * subtracted. The result is the middle second only, the one whose neighbours on both sides are
 * known, so its length is a third of the input.
 */
public final class BaselineFilter {

    private BaselineFilter() {
    }

    public static double[] filter(double[] ecg) {
        if (ecg == null || ecg.length < 3) {
            return null;
        }
        int perSecond = ecg.length / 3;
        double[] baseline = median(median(ecg, perSecond / 5), perSecond * 3 / 5);
        double[] out = new double[perSecond];
        for (int i = 0; i < perSecond; i++) {
            out[i] = ecg[perSecond + i] - baseline[perSecond + i];
        }
        return out;
    }

    /** Running median over a window of 2 * (width / 2) + 1 points, shrunk at the edges. */
    static double[] median(double[] x, int width) {
        int half = Math.max(1, width / 2);
        double[] out = new double[x.length];
        double[] window = new double[2 * half + 1];
        for (int i = 0; i < x.length; i++) {
            int from = Math.max(0, i - half), to = Math.min(x.length - 1, i + half);
            int n = to - from + 1;
            System.arraycopy(x, from, window, 0, n);
            Arrays.sort(window, 0, n);
            out[i] = n % 2 == 1 ? window[n / 2] : (window[n / 2 - 1] + window[n / 2]) / 2;
        }
        return out;
    }
}
