/*
 * Keeps a rolling window of the latest SIZE samples and converts it into a DataSet of per-sample
 * arrays. addDataList appends and then trims the oldest entries while holding the list's lock.
 * getDataSet takes the same lock only to copy a snapshot, so the conversion reads a stable copy
 * while new samples keep arriving.
 */
package com.brirotro.sdk.open;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SampleDataCache implements Serializable {
    public static final int SIZE = 60;
    volatile CopyOnWriteArrayList<SampleData> sampleDataList = new CopyOnWriteArrayList<>();

    /**
     * Copies only the list; the SampleData objects are shared with the original.
     */
    public SampleDataCache clone() {
        SampleDataCache ret = new SampleDataCache();
        ret.sampleDataList = (CopyOnWriteArrayList<SampleData>) sampleDataList.clone();
        return ret;
    }

    public void addData(SampleData... datas) {
        addDataList(Arrays.asList(datas));
    }

    /**
     * Samples are appended first, then removed from the front until SIZE remain, so adding 5 to a
     * full cache of 60 drops the 5 oldest.
     */
    public synchronized void addDataList(List<SampleData> list) {
        synchronized (sampleDataList) {
            sampleDataList.addAll(list);
            if (sampleDataList.size() >= SIZE) {
                while (sampleDataList.size() > SIZE) {
                    sampleDataList.remove(0);
                }
            } else {
                return;
            }
        }
    }

    public void clear() {
        sampleDataList.clear();
    }

    /**
     * Returns null until SIZE samples are held, and also on any exception, such as a sample with
     * no acc array or the list shrinking before it is copied.
     */
    public DataSet getDataSet() {
        if (getListSize() < SIZE) {
            return null;
        }
        DataSet data = new DataSet();
        // Row i of ecg, hr, times, x, y and z all describe the i-th oldest sample in the snapshot.
        int[][] ecg = new int[SIZE][];
        int[] hr = new int[SIZE];
        int[][] times = new int[SIZE][];
        int[][] x = new int[SIZE][];
        int[][] y = new int[SIZE][];
        int[][] z = new int[SIZE][];
        List<SampleData> snapshot;
        synchronized (sampleDataList) {
            snapshot = new ArrayList<>(sampleDataList);
        }
        try {
            for (int i = 0; i < SIZE; i++) {
                SampleData sampleData = snapshot.get(i);
                int[] ecgInSW = (int[]) sampleData.getData(DataType.DataKey.ecg);
                Motion[] AccInSW = (Motion[]) sampleData.getData(DataType.DataKey.acc);
                int[] AccOffsetInSW = (int[]) sampleData.getData(DataType.DataKey.accOffset);
                // The sample's own ECG array is stored, not a copy.
                ecg[i] = ecgInSW;
                hr[i] = sampleData.getHr();
                times[i] = new int[AccInSW.length];
                x[i] = new int[AccInSW.length];
                y[i] = new int[AccInSW.length];
                z[i] = new int[AccInSW.length];
                for (int j = 0; j < AccInSW.length; j++) {
                    x[i][j] = AccInSW[j].getX();
                    y[i][j] = AccInSW[j].getY();
                    z[i][j] = AccInSW[j].getZ();
                }
                // Without an accOffset array, each point uses its own offset or, when it has none,
                // an even share of 10000: 25 points give 400 each, and 3 give 3333 by integer
                // division.
                if (AccOffsetInSW == null) {
                    for (int j = 0; j < AccInSW.length; j++) {
                        if (AccInSW[j].getOffset() == null) {
                            times[i][j] = (10000 / AccInSW.length);
                        } else {
                            times[i][j] = AccInSW[j].getOffset().intValue();
                        }
                    }
                } else {
                    // The sample's accOffset array replaces the row allocated above.
                    times[i] = AccOffsetInSW;
                }
            }

            // Both scale values are read from the oldest sample only, defaulting to 1000 and 2048
            // when absent.
            int magnification = (snapshot.get(0).getData(DataType.DataKey.magnification) != null) ? (Integer) snapshot.get(0).getData(DataType.DataKey.magnification) : 1000; //ecg信号放大
            int AccAccuracyInSW = (snapshot.get(0).getData(DataType.DataKey.accAccuracy) != null) ? (Integer) snapshot.get(0).getData(DataType.DataKey.accAccuracy) : 2048; //acc精度
            data.magnification = magnification;
            data.acc_accuracy = AccAccuracyInSW;

            data.hr = hr;
            data.ecg = ecg;
            data.times = times;
            data.x = x;
            data.y = y;
            data.z = z;

        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
        return data;
    }

    public int getListSize() {
        return sampleDataList.size();
    }

    /**
     * Returns the live list, so changes made through it skip the trimming in addDataList.
     */
    public CopyOnWriteArrayList<SampleData> getSampleDataList() {
        return sampleDataList;
    }


}
