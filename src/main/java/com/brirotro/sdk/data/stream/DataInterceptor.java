package com.brirotro.sdk.data.stream;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;

/**
 * One step of the sample pipeline of a device (real-time or flash stream): process takes a
 * sample and returns the sample handed to the next step.
 */
public abstract class DataInterceptor {

    protected String TAG = "DataInterceptor";
    protected final Device mDevice;
    protected final boolean flash;
    protected volatile boolean fwBaselineOpen;

    public DataInterceptor(Device device) {
        this(device, false);
    }

    public DataInterceptor(Device device, boolean isFlash) {
        this.mDevice = device;
        this.flash = isFlash;
    }

    /** Whether process runs for this sample; otherwise the sample passes on unchanged. */
    public boolean shouldIntercept(SampleData data) {
        return data != null;
    }

    public abstract SampleData process(SampleData data);

    /** Runs process when shouldIntercept takes the sample; otherwise hands it on unchanged. */
    public SampleData intercept(SampleData data) {
        return shouldIntercept(data) ? process(data) : data;
    }

    public void initProfile(Profile profile) {
    }

    /** Whether the patch firmware keeps its own baseline filter open. */
    public void setFWBaselineOpen(boolean open) {
        fwBaselineOpen = open;
    }

    /** The ECG master of the device, or null. */
    public DeviceMaster_ECG getEcgDeviceMaster() {
        DeviceMaster master = DeviceHub.getInstance().getDeviceMaster(mDevice);
        return master instanceof DeviceMaster_ECG ? (DeviceMaster_ECG) master : null;
    }

    public void clear() {
    }

    public void destroy() {
    }

    protected void logV(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    protected void logD(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    protected void logW(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    protected void logE(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
