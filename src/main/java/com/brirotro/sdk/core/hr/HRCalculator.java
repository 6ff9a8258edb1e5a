/*
 * Feeds RR-interval batches to a native heart-rate instance and keeps the last ten timestamped
 * batches in Java to spot gaps and silence. init must run first to obtain the instance id.
 * calculate resets native timing state when a batch arrives out of sequence, or when ten buffered
 * batches sum to zero, and then asks native code for the result. clear empties the buffer and
 * native parameters, and destroy also releases the instance and sets the id back to -1.
 */
package com.brirotro.sdk.core.hr;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.Library;

import java.util.ArrayList;
import java.util.List;

public class HRCalculator {
    private final static String TAG = "HRCalculator";
    /**
     * A sliding window of at most ten batches, oldest first. calculate trims it and clears it.
     */
    List<CombineData> dataList = new ArrayList<>();
    private long instanceId = -1;

    public HRCalculator() {

    }

    private native HRResult calculate_hr_from_rri(long instanceId, int[] rri);

    private native void clear_inst_params(long instanceId);

    private native HRResult getCurrentResult(long instanceId);

    private native long newInstance();

    private native void releaseInstance(long instanceId);

    private native void clear_inst_next_time(long instanceId);

    public HRResult getCurrentResult() {
        return getCurrentResult(instanceId);
    }

    public void releaseInstance() {
        releaseInstance(instanceId);
    }

    private long getPreTime() {
        int size = dataList.size();
        if (size > 0) {
            return dataList.get(size - 1).time;
        }
        return 0;
    }

    /**
     * A batch is continuous only if its time is 1 to 9999 after the previous one. With an empty
     * list the previous time is 0, so a first batch stamped 10000 or later also counts as
     * discontinuous and triggers a native timing reset.
     */
    private boolean isDiscontinous(CombineData data) {
        long diff = data.time - getPreTime();
        return diff <= 0 || diff >= 10000;
    }

    /**
     * Silence is never declared until the window is full. Only rri[0] of each batch is summed, so
     * ten batches whose first element is 0 trigger a clear even if their later elements are
     * non-zero.
     */
    private boolean shouldClear(List<CombineData> list) {
        if (list.size() < 10) {
            return false;
        }
        return sumRRI(list) == 0;
    }

    private int sumRRI(List<CombineData> list) {
        int sum = 0;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i) == null) continue;
            sum += list.get(i).rri[0];
        }
        return sum;
    }

    public HRResult calculate(long time, int[] rri) {
        CombineData data = new CombineData();
        data.time = time;
        data.rri = rri;
        if (isDiscontinous(data)) {
            LogUtils.e(TAG, "instanceId(" + instanceId + "), discontinuous data: time = " + time + ", preTime = " + getPreTime());
            dataList.clear();
            clear_inst_next_time(instanceId);
        }
        dataList.add(data);
        // Removes from the front so that only the ten newest batches remain. Since each call adds
        // one batch, this loop removes at most one.
        while (dataList.size() > 10) {
            dataList.remove(0);
        }

        // After this clear the list is empty, so the next nine calls cannot trigger another
        // silence clear.
        if (shouldClear(dataList)) {
            LogUtils.w(TAG, "instanceId(" + instanceId + "), 10 seconds rri sum = 0, clear_inst_next_time");
            dataList.clear();
            clear_inst_next_time(instanceId);
        }
        return calculate_hr_from_rri(instanceId, rri);
    }

    public void clear() {
        dataList.clear();
        clear_inst_params(instanceId);
    }

    /**
     * Order matters: native parameters are cleared while the instance still exists, and then it is
     * released.
     */
    public void destroy() {
        clear();
        releaseInstance(instanceId);
        instanceId = -1;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void init() {
        instanceId = newInstance();
    }

    static {
        Library.loadLibrary();
    }

    public static class CombineData {
        public long time;
        public int[] rri;
    }
}
