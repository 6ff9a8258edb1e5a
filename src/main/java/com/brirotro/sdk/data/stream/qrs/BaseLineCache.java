/*
 * Keeps the last maxDataSize samples together with a sliding ECG window of maxDataSize ×
 * ecgFrequency doubles, holding ecgFrequency points per sample. Each add shifts the window left by
 * one sample's worth and writes the new sample's evenly spaced points at the end. A change in
 * ecgFrequency reallocates a zeroed window, and clear drops both the list and the window.
 */
package com.brirotro.sdk.data.stream.qrs;

import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 缓存最近的样本数据及其抽取出的ecg数据
 * BaseLineCache
 */
public class BaseLineCache {
    private int maxDataSize;

    /**
     * 缓存的样本数据
     */
    private List<SampleData> list = new CopyOnWriteArrayList<>();

    /**
     * ecg 数据
     */
    public double[] ecg;

    private volatile Integer ecgFrequency;

    public BaseLineCache(int maxDataSize) {
        this.maxDataSize = maxDataSize;
    }

    /**
     * 将每个样本数据中的点均匀抽出来
     *
     * @param data
     */
    private void enqueueEcg(SampleData data) {
        //更新数据，不断进行移位
        int[] ecg = data.getECG();

        // For ecgFrequency 128 and 256 points, count is 128 and the step is 2, so elements 0, 2,
        // …, 254 are taken. With only 100 points, 100 slots are written and the last 28 keep
        // values left by the shift.
        int count = Math.min(ecgFrequency, ecg.length);
        int countPerTime = ecg.length / count;
        int index = this.ecg.length - ecgFrequency;
        for (int i = 0; i < count; i++) {
            this.ecg[index] = ecg[i * countPerTime];
            index++;
        }
    }

    /**
     * 添加样本并更新ecg缓存
     */
    public void add(SampleData data) {
        list.add(data);
        // The oldest samples are dropped first, so the list never exceeds maxDataSize.
        while (list.size() > maxDataSize) {
            list.remove(0);
        }

        int frequency = (Integer) data.getData(DataType.DataKey.ecgFrequency);
        if (ecgFrequency == null || ecgFrequency != frequency) {
            ecgFrequency = frequency;
            // A frequency change discards the old window; the new array starts at zero.
            ecg = new double[maxDataSize * ecgFrequency];
        }

        /*
         * dequeue
         */
        System.arraycopy(ecg, ecgFrequency, ecg, 0, ecg.length - ecgFrequency);
        /*
         * enqueue
         */
        enqueueEcg(data);

    }

    public void clear() {
        list.clear();
        // Resetting the frequency to null forces the next add to allocate a fresh window.
        ecgFrequency = null;
        ecg = null;
    }

    public SampleData get(int index) {
        return list.get(index);
    }

    public List<SampleData> getList() {
        return list;
    }

    public void remove(int index) {
        list.remove(index);
    }

    public int size() {
        return list.size();
    }
}
