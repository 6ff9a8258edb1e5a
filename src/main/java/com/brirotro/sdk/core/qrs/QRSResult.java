/*
 * Holds one QRS detection output: code, heart rate, RMSSD, noise, SNR and the rwl, rri and ecg
 * arrays. Equality and hashing cover all of these except snr and noise.
 */
package com.brirotro.sdk.core.qrs;

import java.util.Arrays;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class QRSResult {
    public int code;
    /**
     * Gson maps this field to the JSON name hr. It starts at -401 in both constructors.
     */
    @SerializedName("hr")
    public int HR = -401;
    public int rMSSD;
    public double snr;
    public int noise;
    public int[] rwl;
    public int[] rri;
    public int[] ecg;

    public QRSResult() {
    }

    /**
     * Builds a placeholder for a code, with five -1 rwl slots, five zero rri values and an empty
     * ecg. This is the same five -1 rwl layout that NewRR substitutes when a sample has no rwl.
     */
    public QRSResult(int code) {
        this.code = code;
        this.HR = -401;
        this.rMSSD = 0;
        this.snr = 0;
        this.noise = 0;
        this.ecg = new int[]{};
        this.rwl = new int[]{-1, -1, -1, -1, -1};
        this.rri = new int[]{0, 0, 0, 0, 0};
    }

    /**
     * snr and noise are left out, so two results that differ only in those fields are equal.
     * Arrays are compared by content, and two null arrays count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QRSResult)) return false;
        QRSResult that = (QRSResult) o;
        // compares code, hr, rMSSD, rwl, rri and ecg
        boolean diff = code != that.code
                || HR != that.HR
                || rMSSD != that.rMSSD
                || !Arrays.equals(rwl, that.rwl)
                || !Arrays.equals(rri, that.rri)
                || !Arrays.equals(ecg, that.ecg);

        return !diff;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal results always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(code, HR, rMSSD);
        result = 31 * result + Arrays.hashCode(rwl);
        result = 31 * result + Arrays.hashCode(rri);
        result = 31 * result + Arrays.hashCode(ecg);
        return result;
    }
}
