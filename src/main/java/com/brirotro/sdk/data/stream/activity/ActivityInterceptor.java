package com.brirotro.sdk.data.stream.activity;

import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;

/**
 * The activity level of a packet: the mean deviation of the acceleration magnitude from its mean
 * (as ActivityCalibrationHelper measures it at rest), less the device's calibrated resting level,
 * never below 0.
 */
public class ActivityInterceptor extends DataInterceptor {

    public ActivityInterceptor(Device device, boolean flash) {
        super(device, flash);
        TAG = "ActivityInterceptor";
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        return super.shouldIntercept(data) && data.getACC() != null && data.getACC().length > 0;
    }

    @Override
    public SampleData process(SampleData data) {
        double deviation = ActivityCalibrationHelper.meanDeviation(data.getACC());
        float baseline = VivaLINKMMKV.defaultMMKV().getFloat(ActivityCalibrationHelper.baselineKey(mDevice), 0F);
        data.putData(DataType.DataKey.accActivity, (int) Math.round(Math.max(0, deviation - baseline)));
        return data;
    }
}
