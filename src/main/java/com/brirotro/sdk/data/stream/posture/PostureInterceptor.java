/*
 * Stream interceptor that writes a posture-state ordinal into each accepted sample. While the
 * device's ECG master reports posture calibration, it writes sitting_calibrating or
 * lying_calibrating and leaves the handler's cache untouched. Otherwise it delegates to
 * PostureHandler.detectPosture. shouldIntercept admits only samples with non-empty acc and ecg
 * arrays and an accAccuracy value, then defers to the base class.
 */
package com.brirotro.sdk.data.stream.posture;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.core.posture.PostureState;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class PostureInterceptor extends DataInterceptor {

    public static final String TAG = "ActivityInterceptor";

    PostureHandler handler;

    public PostureInterceptor(Device device, boolean flash) {
        super(device, flash);
        handler = new PostureHandler(device, flash);
    }

    private DeviceMaster_ECG getEcgDeviceMaster(Device device) {
        // Looks up the master registered for mDevice and casts it to DeviceMaster_ECG.
        return (DeviceMaster_ECG) DeviceHub.getInstance().getDeviceMaster(mDevice);
    }

    @Override
    public void clear() {
        handler.clear();
    }

    @Override
    public void destroy() {
        handler.clear();
        handler.destroy();
    }

    @Override
    public SampleData process(SampleData data) {
        //判断如果当前体征正在校准中,直接修改当前状态,不进行计算
        if (getEcgDeviceMaster(mDevice).isPostureCalibrating()) {
            String key;
            PostureState state;
            // Any calibration type other than sitting is reported as lying_calibrating.
            if (getEcgDeviceMaster(mDevice).getPostureCalibrationType() == PostureCalibrationHelper.CalibrationType.sitting) {
                key = DataType.DataKey.posture;
                state = PostureState.sitting_calibrating;
            } else {
                key = DataType.DataKey.posture;
                state = PostureState.lying_calibrating;
            }
            // Samples during calibration are not added to the posture cache, so detection later
            // resumes with whatever the cache held before.
            data.putData(key, state.ordinal());

        } else {
            //其他状态就直接计算
            //计算是对缓存的 data 进行计算,和 data 有关系
            PostureState postureState = handler.detectPosture(data);
            // detectPosture already writes this ordinal when it computes a result; this write also
            // covers the calculating cases.
            data.putData(DataType.DataKey.posture, postureState.ordinal());
        }

        return data;
    }

    @Override
    public boolean shouldIntercept(SampleData data) {

        Motion[] accelerations = (Motion[]) data.getData(DataType.DataKey.acc);
        if (accelerations == null || accelerations.length <= 0) {
            logW(TAG, "empty acc list");
            return false;
        }

        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        if (ecg == null || ecg.length <= 0) {
            logW(TAG, "empty ecg list");
            return false;
        }

        // Checked because PostureHandler unboxes accAccuracy when it first initializes its cache.
        Integer accAccuracy = (Integer) data.getData(DataType.DataKey.accAccuracy);
        if (accAccuracy == null) {
            logW(TAG, "accAccuracy can not be null");
            return false;
        }

        return super.shouldIntercept(data);
    }


}
