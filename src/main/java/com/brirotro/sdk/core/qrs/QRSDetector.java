package com.brirotro.sdk.core.qrs;

import com.brirotro.sdk.core.Library;

public class QRSDetector {
    private final static String TAG = "QRSDetector";
    /**
     * -1 until create() runs in the constructor.
     */
    private long instancePtr = -1;

    public QRSDetector() {
        create();
    }

    public void create() {
        instancePtr = hr_create();
    }

    public void destroy() {
        hr_destroy(instancePtr);
    }

    public QRSResult calculate(int[] ecg, int count, int mag) {
        return hr_calculate(instancePtr, ecg, count, mag);
    }

    /**
     * This overload takes no count or magnification; isLast is passed to the native side
     * unchanged.
     */
    public QRSResult calculate(int[] ecg, boolean isLast) {
        return hr_calculate_new(instancePtr, ecg, isLast);
    }

    public int[] denoise(int[] ecg, int mag) {
        return hr_denoise(instancePtr, ecg, mag);
    }

    /**
     * hr_clear returns the pointer to use afterwards, so the field is replaced with it.
     */
    public void reset() {
        instancePtr = hr_clear(instancePtr);
    }

    /**
     * create hr instance
     */
    native long hr_create();

    /**
     * destroy hr instance
     */
    native void hr_destroy(long instancePtr);

    /**
     * clear history of hr instance
     */
    native long hr_clear(long instancePtr);

    /**
     * hr calculation.
     *
     * @param ecg   int[]
     * @param count the length of ecg
     * @param mag   the magnification of ecg
     * @return QRSResult
     */
    public native QRSResult hr_calculate(long instancePtr, int[] ecg, int count, int mag);

    public native QRSResult hr_calculate_new(long instancePtr, int[] ecg, boolean isLast);

    /**
     * get denoised ecg.
     *
     * @param ecg the raw ecg
     * @param mag the magnification of ecg
     * @return int[]
     */
    public native int[] hr_denoise(long instancePtr, int[] ecg, int mag);

    static {
        Library.loadLibrary();
    }
}
