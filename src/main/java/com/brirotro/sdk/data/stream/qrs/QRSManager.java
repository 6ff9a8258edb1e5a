/*
 * Runs a QRSDetector over timestamped ECG chunks and resets it when the timestamps show gaps in
 * the stream. Each calculate call records the chunk time in a rolling window of recent timestamps.
 * It resets the detector when the gap since the previous chunk exceeds 2500, or when the window
 * holds two or more gaps over 1500, then hands the chunk to realCalculate. realCalculate runs the
 * detector, keeps the last few results, and logs rwl or rri sequences that break their expected
 * pattern. preTime, timeListCache and dumpDataCache carry state between calls, and inited forces
 * one detector reset on the first call.
 */
package com.brirotro.sdk.data.stream.qrs;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.core.qrs.QRSDetector;
import com.brirotro.sdk.core.qrs.QRSResult;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRSManager {


    private static final String TAG = "QRSManager";

    protected static final boolean DUMP = false;

    protected QRSDetector mQRSDetector;

    protected volatile boolean reseted;

    protected boolean flash;

    protected volatile boolean inited;

    protected Long preTime = null;

    protected List<Long> timeListCache = new ArrayList<>();
    protected List<DataUnit> dumpDataCache = new ArrayList<>();


    public QRSManager(boolean flash) {
        this.mQRSDetector = new QRSDetector();
        this.flash = flash;
    }

    /**
     * Example: preTime = 1000 and time = 4000 gives a gap of 3000, which is over 2500, so the
     * detector is reset and both caches are cleared. The window then restarts with just 4000, so
     * the 10-second check that follows has no gaps and passes.
     */
    public QRSResult calculate(long time, int[] ecg, int protocal, int sampleRate) {
        if (!inited) {
            mQRSDetector.reset();
            inited = true;
        }
        // The time is added before the checks so that check10SecondsRules sees the gap to this
        // chunk.
        addTo10SecondsCache(time);
        //1. check 2 seconds rules
        if (!check2SecondsRules(time)) {
            LogUtils.e(TAG, "QRSDetector clear, preTime = " + preTime + ", current time = " + time + ", flash = " + flash);
            mQRSDetector.reset();
            dumpDataCache.clear();
            timeListCache.clear();
            // Re-adding the current time after clearing makes it the first entry of the new
            // window.
            addTo10SecondsCache(time);
        }
        //2. check 10 seconds rules
        if (!check10SecondsRules(time)) {
            LogUtils.e(TAG, "QRSDetector clear, there are more than 2 seconds data lost");
            LogUtils.e(TAG, "missing data: " + Arrays.toString(timeListCache.toArray()));
            mQRSDetector.reset();
            dumpDataCache.clear();
            timeListCache.clear();
            addTo10SecondsCache(time);
        }
        // preTime moves only after both checks, so the next call's 2-second rule compares against
        // this chunk.
        preTime = time;
        return realCalculate(time, ecg, true, protocal, sampleRate);
    }

    /**
     * fromFrist maps to protocal 1 or 0, and the ECG array length is passed as sampleRate; data
     * must hold a time and an ecg entry, or the unboxing and length calls throw.
     */
    public QRSResult calculate(SampleData data, boolean fromFrist) {
        long time = (Long) data.getData(DataType.DataKey.time);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        return calculate(time, ecg, fromFrist ? 1 : 0, ecg.length);
    }

    /**
     * Holds at most 11 timestamps, which is 10 consecutive gaps, and drops the oldest first.
     */
    protected void addTo10SecondsCache(long time) {
        timeListCache.add(time);
        while (timeListCache.size() > 11) {
            timeListCache.remove(0);
        }
    }

    /**
     * Keeps only the 4 most recent chunks with their results.
     */
    protected void addToDumpCache(long time, int[] ecg, QRSResult qrsResult) {
        DataUnit dataUnit = new DataUnit(time, ecg, qrsResult);
        dumpDataCache.add(dataUnit);
        while (dumpDataCache.size() > 4) {
            dumpDataCache.remove(0);
        }
    }

    protected void dumpData(List<DataUnit> dataCache) {
    }

    /**
     * Counts gaps over 1500 between neighbouring timestamps. For 0, 1000, 2600, 3600, 5200 the
     * gaps are 1000, 1600, 1000 and 1600, so the count is 2 and the method returns false, which
     * triggers a reset.
     */
    protected boolean check10SecondsRules(long currentTime) {
        int count = 0;
        for (int i = 1; i < timeListCache.size(); i++) {
            long timex = timeListCache.get(i);
            long timey = timeListCache.get(i - 1);
            if ((timex - timey) > 1500) {
                count++;
            }
        }
        if (count < 2) {
            return true;
        }
        return false;
    }

    /**
     * The first call seeds preTime and passes; a gap of exactly 2500 still passes.
     */
    protected boolean check2SecondsRules(long currentTime) {
        if (preTime == null) {
            preTime = currentTime;
            return true;
        }
        if ((currentTime - preTime) > 2500L) {
            return false;
        } else {
            return true;
        }
    }

    public void clear() {
        mQRSDetector.reset();
    }

    public void destroy() {
        inited = false;
        reseted = false;
        mQRSDetector.destroy();
        mQRSDetector = null;
    }

    /**
     * True when a negative entry is directly followed by a non-negative one, e.g. {5, -1, 3}; {5,
     * 3, -1} gives false, and so does any array shorter than 2.
     */
    protected boolean isRWLError(int[] rwl) {
        for (int i = 1; i < rwl.length; i++) {
            if (rwl[i - 1] < 0 && rwl[i] >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a zero is directly followed by a positive value, e.g. {0, 700}; {700, 0} gives
     * false.
     */
    protected boolean isRRIError(int[] rri) {
        for (int i = 1; i < rri.length; i++) {
            if (rri[i - 1] == 0 && rri[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isReseted() {
        return reseted;
    }

    /**
     * The result is cached before checking, so a failing chunk is kept too. A nonzero code returns
     * at once without the rwl and rri checks, which only log and never change the result.
     */
    protected QRSResult realCalculate(long time, int data[], boolean reseted, int protocal, int sampleRate) {
        this.reseted = false;
        this.reseted = reseted;

        QRSResult qrsResult = mQRSDetector.calculate(data, protocal, sampleRate);
        addToDumpCache(time, data, qrsResult);

        if (qrsResult.code != 0) {
            dumpData(dumpDataCache);
            return qrsResult;
        }

        if (isRWLError(qrsResult.rwl)) {
            LogUtils.w(TAG, "error qrs rwl = " + Arrays.toString(qrsResult.rwl));
            dumpData(dumpDataCache);
        }
        // check rri
        if (isRRIError(qrsResult.rri)) {
            LogUtils.w(TAG, "error qrs rri = " + Arrays.toString(qrsResult.rri));
            dumpData(dumpDataCache);
        }

        return qrsResult;
    }

    /**
     * Stores the array reference passed in, not a copy, alongside its time and result.
     */
    protected static class DataUnit {
        public long time;
        public int[] ecg;
        public QRSResult result;

        public DataUnit(long time, int[] ecg, QRSResult result) {
            this.time = time;
            this.ecg = ecg;
            this.result = result;
        }
    }
}
