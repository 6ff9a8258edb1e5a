/*
 * Feeds timestamped ECG packets to the inherited QRS detector and returns the detector's denoised
 * samples. Whenever either inherited time check fails, it first resets the detector and the
 * timestamp cache.
 */
package com.brirotro.sdk.open.utils;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.qrs.QRSManager;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.Arrays;

public class DenoiseTool extends QRSManager {
    private static final String TAG = "DenoiseTool";
    public DenoiseTool(boolean openDenoise) {
        super(openDenoise);
    }

    public int[] denoise(long currentTime,int[] ecg,  int frequency) {
        // The detector is reset once, on the first call for this instance.
        if (!inited) {
            mQRSDetector.reset();
            inited = true;
        }
        addTo10SecondsCache(currentTime);
        // When a check fails, the cache is cleared and reseeded with only the current time, so
        // later checks measure from this packet.
        if (!check2SecondsRules(currentTime)) {
            LogUtils.e(TAG,"QRSDetector clear, preTime = " + preTime + ", current time = " + currentTime + ", flash = "+flash,new Object[0]);
            mQRSDetector.reset();
            timeListCache.clear();
            addTo10SecondsCache(currentTime);
        }
        if (!check10SecondsRules(currentTime)) {
            LogUtils.e(TAG,"QRSDetector clear, there are more than 2 seconds data lost",new Object[0]);
            LogUtils.e(TAG,"missing data: " + Arrays.toString(timeListCache.toArray()),new Object[0]);
            mQRSDetector.reset();
            timeListCache.clear();
            addTo10SecondsCache(currentTime);
        }

        // Stored after both checks, so the next call compares against this packet's time.
        preTime = currentTime;
        return mQRSDetector.denoise(ecg,frequency);
    }

    /**
     * Pulls the time and the ECG array out of the sample and delegates. The time is unboxed to
     * long, so a sample with no time entry throws here.
     */
    public int[] denoise(SampleData data){
        Long timestamp = (Long) data.getData(DataType.DataKey.time);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        return denoise(timestamp,ecg,ecg.length);
    }
}
