/*
 * Turns each batch of parsed real-time samples into posted and stored data. onComplete first
 * merges the batch by the sampling-frequency multiple through the queue. For each sample it then
 * drops times not newer than the last accepted one, runs the interceptor chain when the algorithm
 * is on, rewrites rwl and posts the result. processData uses dataChain without a null check, so
 * initDataChain must run before it. resetRuntimeParameters clears the time guard and chain state,
 * and onDestroy releases the chain and the queue.
 */
package com.brirotro.sdk.dataparser.newparser;

import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.DataInterceptorChain;
import com.brirotro.sdk.data.stream.activity.ActivityInterceptor;
import com.brirotro.sdk.data.stream.post.PostInterceptor;
import com.brirotro.sdk.dataparser.DataPoster;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.queue.FBS_SampleDataQueue;
import com.brirotro.sdk.open.queue.IQueue;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.LogCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * The real-time (RTS) samples of a device: combined by the sampling-frequency multiple, run
 * through the same interceptor chain as the flash samples (for the real-time stream) and posted at
 * once, in the order they arrive; older or repeated times are dropped. They are saved unless the
 * stream mode keeps only flash data (FullDual) or none.
 */
public class DataHandlerRTS extends IDataHandler {

    private static final String TAG = "DataHandlerRTS";

    /**
     * volatile, so a value set through setSamplingFrequencyMultiple on another thread is seen by
     * the next onComplete call.
     */
    protected volatile int multiple = 1;
    private final Device device;
    private final DeviceMaster_ECG deviceMaster;
    private final PostInterceptor postInterceptor;
    private final IQueue<SampleData> mMultipleQueue;
    private DataInterceptorChain dataChain;
    /**
     * -1 means no sample has been accepted yet. After a reset, the times 1000, 1000, 900 keep only
     * the first sample.
     */
    private long preInputTime = -1;

    public DataHandlerRTS(DeviceMaster_ECG deviceMaster, Device device, DataPoster poster) {
        this.device = device;
        this.deviceMaster = deviceMaster;
        postInterceptor = new PostInterceptor(device, poster);
        mMultipleQueue = new FBS_SampleDataQueue(getQueueDir(device), "RTS_MultipleDataQueue");
    }

    @Override
    long getPreInputTime() {
        return preInputTime;
    }

    @Override
    public void initDataChain(Device device, boolean baselineOpen) {
        dataChain = newDataChain(device, false, deviceMaster);
        dataChain.setFWBaselineOpen(baselineOpen);
    }

    @Override
    public void initProfile(Profile profile) {
        if (dataChain != null) {
            dataChain.initProfile(profile);
        }
    }

    @Override
    public synchronized boolean onComplete(SampleData... sampleData) {
        SampleData[] array = combineTheQueue(device, multiple, mMultipleQueue, sampleData);
        // Nothing to emit for this call, and true is returned just as for a handled batch.
        if (array == null || array.length == 0) {
            return true;
        }
        List<SampleData> posted = new ArrayList<>();
        for (SampleData data : array) {
            // Equal times count as repeats: 2000 after 2000 is dropped, and 2001 passes.
            if (data.getTime() <= preInputTime) {
                LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", an earlier time: " + data.getTime() + ", pre = " + preInputTime);
                continue;
            }
            // This is advanced before processing, so a sample the chain turns into null still
            // blocks later samples with the same or an earlier time.
            preInputTime = data.getTime();
            SampleData result = isUseAlgorithm() ? processData(data) : data;
            if (result == null) {
                continue;
            }
            result.putData(DataType.DataKey.rwl, checkRWL((int[]) result.getData(DataType.DataKey.rwl)));
            postForCalibration(device, result);
            postInterceptor.intercept(result);
            posted.add(result);
        }
        // The mode is read only when a stream config exists. With no config the mode is null,
        // which passes both checks, so the samples are saved.
        DataStreamMode mode = deviceMaster.getDataStreamConfig() == null ? null : deviceMaster.getDataStreamMode();
        if (!posted.isEmpty() && mode != DataStreamMode.None && mode != DataStreamMode.FullDualMode) {
            VitalData[] vitalData = convertToArray(posted);
            DatabaseManager.postDataSaveEvent(vitalData);
        }
        return true;
    }

    @Override
    public SampleData processData(SampleData sampleData) {
        if (sampleData.getData(DataType.DataKey.time) == null) {
            sampleData.putData(DataType.DataKey.time, sampleData.getTime());
        }
        // The chain may return null, and onComplete skips that sample without posting it.
        return dataChain.process(sampleData);
    }

    @Override
    public void onDestroy() {
        if (dataChain != null) {
            dataChain.clear();
            dataChain.destroy();
        }
        mMultipleQueue.flush();
        mMultipleQueue.close();
        mMultipleQueue.gc();
    }

    @Override
    public void resetRuntimeParameters() {
        // Back to -1, so the next sample is accepted even if its time is earlier than the last
        // one.
        preInputTime = -1;
        if (dataChain != null) {
            dataChain.clear();
        }
    }

    @Override
    public void setSamplingFrequencyMultiple(int samplingFrequencyMultiple) {
        multiple = samplingFrequencyMultiple;
    }
}
