/*
 * Watches the timestamps of consecutive samples and reports gaps between them. process remembers
 * the previous sample and, from the second sample on, compares the two time values. A gap of 1500
 * or more, in the units of the time key, is logged as a warning. It is also posted on the event
 * bus with the device, the flash flag, both times and the message when
 * DisContinuousEvent.sOpenEvent is set. Samples are always returned unchanged.
 */
package com.brirotro.sdk.data.stream.packagelost;

import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.Objects;

public class PackageLostInterceptor extends DataInterceptor {

    /**
     * Holds the last sample seen and is replaced on every call, so each comparison is between
     * directly adjacent samples.
     */
    private SampleData preData;

    private boolean flash;

    public PackageLostInterceptor(Device device, boolean isFlash) {
        super(device, isFlash);
        this.flash = isFlash;
        TAG = "PackageLostInterceptor";
    }

    private void postDisContinuousEvent(long preTime, long curTime, String msg) {
        // The static switch gates only the bus post; the warnings are logged either way.
        if (DisContinuousEvent.sOpenEvent) {
            DisContinuousEvent disContinuousEvent =
                new DisContinuousEvent(mDevice, flash, preTime, curTime, msg);
            EventBusHelper.getDefault().post(disContinuousEvent);
        }
    }

    private void postIfPackageLost(SampleData curData, SampleData preData) {
        if (preData == null || curData == null) {
            logW(TAG, "PackageLost: null input");
            return;
        }
        Long curTime = (Long) curData.getData(DataType.DataKey.time);
        Long preTime = (Long) preData.getData(DataType.DataKey.time);
        // A sample without a time is skipped here, but process still stores it as preData, so the
        // next sample is also compared against a missing time and skipped.
        if (preTime == null || curTime == null) {
            logW(TAG, "PackageLost: empty time, preTime=" + Objects.toString(preTime) + ", curTime=" + Objects
                    .toString(curTime));
            return;
        }
        // delta >= 1500 means package lost
        if (curTime - preTime >= 1500 && curTime - preTime < 500) {
            String msg = "PackageLost: discontinuous(< 500): preTime = " + preTime + ", curTime = " + curTime + ", " +
                    "flash = " + flash;
            logW(TAG, msg);
            postDisContinuousEvent(preTime, curTime, msg);
        } else if (curTime - preTime >= 2500) {
            String msg = "PackageLost: discontinuous(>= 2500): preTime = " + preTime + ", curTime = " + curTime + ", " +
                    "flash = " + flash;
            logW(TAG, msg);
            postDisContinuousEvent(preTime, curTime, msg);
        } else if (curTime - preTime >= 1500) {
            String msg = "PackageLost: discontinuous(1500 <= delta < 2500): preTime = " + preTime + ", curTime = " +
                    curTime + ", " +
                    "flash = " + flash;
            logW(TAG, msg);
            postDisContinuousEvent(preTime, curTime, msg);
        }
    }

    @Override
    public SampleData process(SampleData data) {
        // The first sample only seeds preData.
        if (preData != null) {
            postIfPackageLost(data, preData);
        }
        preData = data;
        return data;
    }
}
