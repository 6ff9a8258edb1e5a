/*
 * Computes an RR value for each sample with NewRR and writes rr and avRR back into the sample. The
 * constructor reads a sampling multiple from the device's extra info and sets NewRR's data
 * frequency: the ECG sampling frequency, or 128 when the firmware compares above 2.2.2.
 * shouldIntercept checks the sample's fields, fills in a default magnification, and leaves the
 * final decision to the base class. process then skips the computation when every acceleration
 * reading is zero. destroy releases NewRR and nulls it, after which shouldIntercept returns false.
 */
package com.brirotro.sdk.data.stream.rr;

import android.util.Log;

import com.brirotro.sdk.base.RealCommand;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.core.rr.NewRR;
import com.brirotro.sdk.data.stream.DataInterceptor;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.Motion;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;

public class RR_Interceptor extends DataInterceptor {

    public static final String TAG = "RR_Interceptor";

    NewRR mNewRR;

    private volatile boolean initUseSelfRWL;

    private int multiple = 1;

    /**
     * multiple falls back to 1 when the device has no samplingMultiple entry.
     */
    public RR_Interceptor(Device mDevice, boolean needReadRawData) {
        super(mDevice, needReadRawData);
        this.initUseSelfRWL = false;
        Integer samplingMultiple = (Integer) mDevice.getExtraInfo("samplingMultiple");
        this.multiple = samplingMultiple != null ? samplingMultiple : 1;

        mNewRR = new NewRR(mDevice);
        int ecgSamplingFrequency = DeviceInfoUtils.getEcgSamplingFrequency(mDevice);
        String fwVersion = DeviceInfoUtils.getFwVersion(mDevice);
        int dataFrequency = ecgSamplingFrequency;
        if (VersionUtils.compareVersion(fwVersion,"2.2.2") > 0) {
            dataFrequency = 128;
        }
        mNewRR.setDataFrequency(dataFrequency);
    }

    /**
     * VVBP samples count as having HR output only when the protocol string equals "0x43", ignoring
     * case; a missing protocol gives false. Every other model gives true.
     */
    private boolean hasHROutput(SampleData sampleData) {
        if (sampleData.deviceModel == DeviceModel.VVBP) {
            String protocol = (String) sampleData.getData(DataType.DataKey.protocol);
            return "0x43".equalsIgnoreCase(protocol);
        }
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mNewRR != null) {
            mNewRR.release();
            mNewRR = null;
        }
    }

    @Override
    public SampleData process(SampleData data) {
        // accArr is non-empty here, because shouldIntercept rejects samples without acc data.
        Motion[] accArr = (Motion[]) data.getData(DataType.DataKey.acc);
        int count = 0;
        for (Motion acc : accArr) {
            if (acc.getX() == 0 && acc.getY() == 0 && acc.getZ() == 0) {
                count++;
            }
        }
        // When all readings are zero, the sample keeps the previous RR and the algorithm is not
        // fed.
        if (count == accArr.length) {
            data.putData(DataType.DataKey.rr, mNewRR.getPreRR());
            data.putData(DataType.DataKey.avRR, Math.round(-10001.0f));
            return data;
        }
        try {
            // Writing the previous RR first means the sample still carries it if handleSampleData
            // throws.
            data.putData(DataType.DataKey.rr, mNewRR.getPreRR());
            data.putData(DataType.DataKey.avRR, Math.round(-10001.0f));
            float rr = mNewRR.handleSampleData(DeviceInfoUtils.getAccSamplingAccuracy(mDevice), data, multiple);
            mNewRR.getAverageRR();
            // The float RR is rounded to the nearest int, e.g. 812.6 becomes 813.
            data.putData(DataType.DataKey.rr, Math.round(rr));
            data.putData(DataType.DataKey.avRR, Math.round(-10001.0f));
        } catch (Exception e) {
            logE(TAG, Log.getStackTraceString(e));
            logE(TAG, data.toFileString());
        }
        return data;
    }

    @Override
    public boolean shouldIntercept(SampleData data) {
        if (null == mNewRR) {
            return false;
        }
        // Written before the other early returns, so skipped samples also carry rr and avRR.
        data.putData(DataType.DataKey.rr, mNewRR.getPreRR());
        data.putData(DataType.DataKey.avRR, Math.round(-10001.0f));
        Long time = (Long) data.getData(DataType.DataKey.time);
        Integer magnification = (Integer) data.getData(DataType.DataKey.magnification);
        int[] ecg = (int[]) data.getData(DataType.DataKey.ecg);
        Motion[] acc = (Motion[]) data.getData(DataType.DataKey.acc);
        int[] rwl = (int[]) data.getData(DataType.DataKey.rwl);
        // VV310 devices skip the algorithm, but rr and avRR have already been written.
        if (DeviceInfoUtils.isVV310(mDevice)) {
            return false;
        }

        if (time == null || time <= 0) {
            logV(TAG, "data has no time field, skip RR algo.");
            return false;
        }
        if (ecg == null || ecg.length <= 0) {
            logV(TAG, "data has no ecg data, skip RR algo.");
            return false;
        }
        if (acc == null || acc.length <= 0) {
            logV(TAG, "data has no acc data, skip RR algo.");
            return false;
        }

        // The self-RWL choice is made once, from the protocol of the first VVBP sample that gets
        // this far.
        if (DeviceInfoUtils.isVVBP(mDevice) && !initUseSelfRWL) {
            if (!hasHROutput(data)) {
                mNewRR.useSelfRWL();
            }
            initUseSelfRWL = true;
        }

        // Samples with HR output need rwl values; VVBP samples without HR output may continue
        // without them.
        if (hasHROutput(data) && ListUtils.isEmpty(rwl)) {

            logV(TAG, "data has no rwl data, skip RR algo.");
            return false;
        }

        if (magnification == null || magnification <= 0) {
            // Writes the default into the sample itself, so the algorithm later reads 3776 or 1000
            // depending on the firmware check.
            Integer defaultMagnification = RealCommand.isUnder_V2_0_0(mDevice) ? 3776 : 1000;
            data.putData(DataType.DataKey.magnification, defaultMagnification);
        }

        if (null == mNewRR) {
            return false;
        } else {
            return super.shouldIntercept(data);
        }
    }

}
