/*
 * Forwards each ETE operation to one ETEManagerImpl built in the constructor, so callers work with
 * this public type while the implementation stays package-private. If building the implementation
 * throws, the exception is swallowed and the field stays null. Every method then falls back
 * instead of failing: analyzerData returns 0, getETEVersion and getResultSync return null,
 * setETEParameters returns -1, and the void methods do nothing.
 */
package com.brirotro.sdk.vital.ete;

import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;

public class ETEManager implements ETEOperation {
    private ETEManagerImpl mETEteManager;
    public static final String TAG = "ETEManagerProxy";

    /**
     * Rescales the acc samples by accSupportAccuracy / 1024 before passing them to the analyzer.
     */
    public int analyzerData(long milliTimeStamp, int[] rri, Motion[] acc, boolean leadOn, boolean flash, int accSupportAccuracy) {

        // Dividing by accSupportAccuracy/1024 multiplies each axis by 1024/accSupportAccuracy and
        // rounds; with 4096 the factor is 1/4, so x = 2000 becomes 500. New Motion objects are
        // built, so the caller's array is not modified.
        Motion[] resultAcc = new Motion[acc.length];
        float a = accSupportAccuracy / 1024.0f;
        for (int i = 0; i < acc.length; i++) {
            resultAcc[i] = new Motion(Math.round(acc[i].getX() / a), Math.round(acc[i].getY() / a), Math.round(acc[i].getZ() / a));
        }
        if (mETEteManager != null) {
            return mETEteManager.analyzerData(milliTimeStamp, rri, resultAcc, leadOn, flash);
        }
        return 0;
    }

    public ETEManager() {
        // Builds the implementation with a null device and a null flash flag.
        this(null, null);
    }

    public ETEManager(Device device, Boolean flash) {
        try {
            mETEteManager = new ETEManagerImpl(device, flash);
        } catch (Exception e) {
        }
    }

    @Override
    public int analyzerData(SampleData sampleData) {
        if (mETEteManager != null) {
            return mETEteManager.analyzerData(sampleData);
        }
        return 0;
    }

    private void checkETEResult(boolean flash, long dataTimeStamp) {
        if (mETEteManager != null)
            mETEteManager.checkETEResult(flash, dataTimeStamp);
    }

    @Override
    public String getETEVersion() {

        if (mETEteManager != null)
            return mETEteManager.getETEVersion();
        return null;
    }

    /**
     * Reads the engine's current results on demand, outside the 5000-unit interval gating that
     * drives the listener, and stamps them with the caller's timestamp.
     */
    public ETEResult getResultSync(long timeStamp) {
        if (mETEteManager == null)
            return null;
        return new ETEResult(mETEteManager.getETEResultSync(), timeStamp);
    }

    /**
     * 监听ete返回的数据
     */
    @Override
    public void registerETEDataReceiveListener(ETEDataReceiveListener listener) {
        if (mETEteManager != null)
            mETEteManager.registerETEDataReceiveListener(listener);
    }

    @Override
    public void reset() {
        if (mETEteManager != null)
            mETEteManager.reset();
    }

    @Override
    public int setETEParameters(ETEParameter eteParameter) {
        if (mETEteManager != null)
            return mETEteManager.setETEParameters(eteParameter);
        return -1;
    }

    /**
     * 只是清除了ETEDataReceiveListener
     */
    @Override
    public void unregisterETEDataReceiveListener() {
        if (mETEteManager != null)
            mETEteManager.unregisterETEDataReceiveListener();
    }
}
