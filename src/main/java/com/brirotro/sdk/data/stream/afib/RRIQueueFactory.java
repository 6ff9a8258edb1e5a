package com.brirotro.sdk.data.stream.afib;

import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.ArrayList;

/**
 * Gathers the samples of one analysis window: WINDOW_SIZE continuous one-second packets (a gap of
 * more than 2 s starts a new window). When the window is full, its positive RR intervals (ms)
 * are returned for the pause and AFib detection.
 */
public class RRIQueueFactory {

    public static final int WINDOW_SIZE = 30;
    private static final long MAX_GAP_MS = 2000;

    private final boolean flash;
    private final ArrayList<SampleData> dataList = new ArrayList<>();

    public RRIQueueFactory(boolean flash) {
        this.flash = flash;
    }

    public double[] addSampleData(SampleData data) {
        Long time = (Long) data.getData(DataType.DataKey.time);
        if (!dataList.isEmpty()) {
            Long pre = (Long) dataList.get(dataList.size() - 1).getData(DataType.DataKey.time);
            if (time - pre > MAX_GAP_MS || time <= pre) {
                EventHandler.log("rri window restarts at " + time + ", previous " + pre, flash);
                dataList.clear();
            }
        }
        dataList.add(data);
        if (dataList.size() < WINDOW_SIZE) {
            return null;
        }
        ArrayList<Double> rris = new ArrayList<>();
        for (SampleData sample : dataList) {
            int[] rri = (int[]) sample.getData(DataType.DataKey.rri);
            for (int value : rri) {
                if (value > 0) {
                    rris.add((double) value);
                }
            }
        }
        double[] result = new double[rris.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rris.get(i);
        }
        return result;
    }

    public ArrayList<SampleData> getDataList() {
        return dataList;
    }

    public void clearCacheData() {
        dataList.clear();
    }
}
