/*
 * Keeps a sliding window of the last maxDataSize samples for calibration. Alongside it are flat
 * per-axis accelerometer arrays and an ECG array, each with accFrequency or ecgFrequency slots per
 * sample. init sizes everything once from the first sample's frequencies. Each add shifts the
 * arrays left by one block to drop the oldest, then writes a downsampled block from the new sample
 * at the end, so the arrays read from oldest to newest. clear zeroes everything and marks the
 * cache uninitialised so the next init can resize it.
 */
package com.brirotro.sdk.data.stream.posture;

import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PostureDataCache {

    private volatile boolean initialized;

    public int[] x;
    public int[] y;
    public int[] z;
    public int[] ecg;
    private Integer accAccuracy;
    private int accFrequency;
    private int ecgFrequency;
    private List<SampleData> list;
    private int maxDataSize;

    public void init(int accFrequency, int ecgFrequency, Integer accAccuracy, int maxDataSize) {
        // Repeated init calls before a clear are ignored, and the first sizes are kept.
        if (initialized) {
            return;
        }

        this.maxDataSize = maxDataSize;
        this.accFrequency = accFrequency;
        this.ecgFrequency = ecgFrequency;
        this.accAccuracy = accAccuracy;
        list = new CopyOnWriteArrayList<>();
        x = new int[accFrequency * maxDataSize];
        y = new int[accFrequency * maxDataSize];
        z = new int[accFrequency * maxDataSize];
        ecg = new int[ecgFrequency * maxDataSize];
        initialized = true;
    }

    private void enqueueAcc(SampleData sampleData) {
        Motion[] acc = sampleData.getACC();
        // Takes at most accFrequency readings at an even step. For example, 50 readings with
        // accFrequency 25 gives step 2 and indices 0, 2 … 48. With only 20 readings the step is 1,
        // and just the first 20 slots of the block are written; the others keep the previous
        // newest block's values.
        int frequency = Math.min(accFrequency, acc.length);
        int samplingInterval = acc.length / frequency;
        int offset = x.length-accFrequency;
        for (int i = 0; i < frequency; i++) {
            Motion motion = acc[i * samplingInterval];
            x[offset] = motion.getX();
            y[offset] = motion.getY();
            z[offset] = motion.getZ();
            offset += 1;
        }
    }

    private void enqueueEcg(SampleData sampleData){
        int[] ecg = sampleData.getECG();
        int frequency = Math.min(ecgFrequency,ecg.length);
        int samplingInterval = ecg.length/frequency;
        int offset = this.ecg.length - ecgFrequency;
        for (int i = 0 ;i < frequency ;i ++){
            this.ecg[offset] = ecg[i * samplingInterval];
            offset += 1;
        }
    }

    public void add(SampleData sampleData) {
        list.add(sampleData);
        // The list is trimmed to maxDataSize, so isFull's equality check holds from the
        // maxDataSize-th add onward.
        while (list.size() > maxDataSize) {
            list.remove(0);
        }

        // copy for accelerometer.
        System.arraycopy(x, accFrequency, x, 0, x.length - accFrequency);
        // Together with the x shift above, this moves every block one block to the left and drops
        // the oldest; enqueueAcc and enqueueEcg then overwrite the last block.
        System.arraycopy(y, accFrequency, y, 0, y.length - accFrequency);
        System.arraycopy(z, accFrequency, z, 0, z.length - accFrequency);

        // copy for ecg.
        System.arraycopy(ecg,ecgFrequency,ecg,0,ecg.length - ecgFrequency);

        // add data to data array.
        enqueueAcc(sampleData);
        enqueueEcg(sampleData);
    }

    public void addAll(List<SampleData> sampleDatas) {
        for (int i = 0; i < sampleDatas.size(); i++) {
            add(sampleDatas.get(i));
        }
    }

    public void clear() {
        // Clearing an uninitialised cache does nothing. Marking it uninitialised makes the next
        // init read the frequencies again and reallocate the arrays.
        if (!initialized) {
            return;
        }
        list.clear();
        Arrays.fill(x, 0);
        Arrays.fill(y, 0);
        Arrays.fill(z, 0);
        Arrays.fill(ecg, 0);

        initialized = false;
    }

    public int dataSize() {
        return list.size();
    }

    public int getAccAccuracy() {
        return accAccuracy;
    }

    public int getAccFrequency() {
        return accFrequency;
    }

    public SampleData getData(int index) {
        return list.get(index);
    }

    public boolean isFull() {
        return dataSize() == maxDataSize;
    }

    public boolean isInitialized() {
        return initialized;
    }

}
