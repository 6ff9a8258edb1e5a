package com.brirotro.sdk.data.stream.align;

import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

import java.util.Arrays;

/**
 * Aligns the ECG of a one-second packet to the sampling frequency before the algorithms, which
 * expect a fixed count: a short packet is filled with its last value, a long one is cut.
 */
public class AlignInterceptor extends DataInterceptor {

    public AlignInterceptor(Device device, boolean flash) {
        super(device, flash);
        TAG = "AlignInterceptor";
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        return super.shouldIntercept(data) && data.getECG() != null && data.getECG().length > 0;
    }

    @Override
    public SampleData process(SampleData data) {
        Integer frequency = data.getData(DataType.DataKey.ecgFrequency);
        if (frequency == null) {
            frequency = DeviceInfoUtils.getEcgSamplingFrequency(mDevice);
        }
        int[] ecg = data.getECG();
        if (frequency == null || frequency <= 0 || ecg.length == frequency) {
            return data;
        }
        int[] aligned = Arrays.copyOf(ecg, frequency);
        for (int i = ecg.length; i < aligned.length; i++) {
            aligned[i] = ecg[ecg.length - 1];
        }
        logD(TAG, "ecg aligned from " + ecg.length + " to " + frequency + " samples, time = " + data.getTime());
        data.putData(DataType.DataKey.ecg, aligned);
        return data;
    }
}
