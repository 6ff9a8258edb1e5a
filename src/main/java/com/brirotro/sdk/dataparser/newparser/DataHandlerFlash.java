/*
 * Buffers, deduplicates and processes flash-stored sample data for one device. onComplete groups
 * incoming samples by the frequency multiple and drops samples older than the last one enqueued.
 * It then writes each group to a file-backed array queue and wakes the worker thread that
 * onDeviceReady starts. That worker waits in handleData and peeks one group. It runs each sample
 * through the interceptor chain, posts and saves the samples that are new, caches the raw group
 * for replay, and only then removes the group. The last enqueued and last posted timestamps live
 * in MMKV under per-device keys, and dataHandleLock serialises handleData with the event-bus
 * handlers.
 */
package com.brirotro.sdk.dataparser.newparser;

import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.base.handler.VV330_VitalBleManager;
import com.brirotro.sdk.command.vv330_1.ResumeFlashData;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.stream.DataInterceptorChain;
import com.brirotro.sdk.data.stream.activity.ActivityInterceptor;
import com.brirotro.sdk.data.stream.post.PostInterceptor;
import com.brirotro.sdk.data.stream.qrs.QRSInterceptor;
import com.brirotro.sdk.dataparser.DataPoster;
import com.brirotro.sdk.dataparser.vv330.ReceiveDataParser_VV330;
import com.brirotro.sdk.device.vv330.DataStreamMode;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.queue.FBS_SampleDataArrayQueue;
import com.brirotro.sdk.open.queue.FBS_SampleDataQueue;
import com.brirotro.sdk.open.queue.IArrayQueue;
import com.brirotro.sdk.open.queue.IQueue;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <br> Description: 数据处理类
 */
public class DataHandlerFlash extends IDataHandler {

    /**
     * Limit on mAlgorithmDataQueue, counted in samples because each sample is added separately;
     * replay therefore re-feeds at most the 40 newest raw samples.
     */
    private static final int QUEUE_SIZE = 40; // 算法缓存数据包

    private static final String TAG = "DataHandlerFlash";

    /**
     * Written by setSamplingFrequencyMultiple and read by onComplete and distinct, which pass it
     * to combineTheQueue and isBeforeIndex; volatile so a new value is seen by whichever thread
     * calls those.
     */
    protected volatile int multiple = 1;
    private PostInterceptor postInterceptor;
    private DataInterceptorChain dataChain;
    private Device device;
    private Profile profile;
    private DeviceMaster_ECG deviceMaster; // 发送指令的设备，处理数据依赖于设备

    // 数组队列
    protected IArrayQueue<SampleData> dataArrayQueue;

    //处理数据线程
    private Thread dataThread;
    /**
     * Held for the whole of handleData's processing and by the event handlers, so a baseline
     * change, flash-empty post or resume reset never interleaves with a group in progress.
     */
    private final Object dataHandleLock = new Object();

    private String preInputDataKey;// 上一个入队的数据点的时间
    private String preOutputDataKey;// 上一个处理的数据点的时间
    /**
     * Fair lock whose notEmpty condition parks the worker in awaitWhenEmpty until onComplete or
     * onDestroy signals it.
     */
    private final ReentrantLock lock;
    private final Condition notEmpty;
    // 已处理的数据，缓存最近40个数据包
    protected IQueue<SampleData> mAlgorithmDataQueue;
    protected IQueue<SampleData> mMultipleQueue;
    protected Runnable handlerRunnable;
    private DataPoster poster;
    /**
     * Nothing in this class assigns it, so both input and output deduplication stay on.
     */
    private boolean distinct = true; // 是否剔除重复数据

    /**
     * All three queues are file-backed under getQueueDir(device), so pending groups, the replay
     * cache and partial multiple groups can outlive this object.
     */
    public DataHandlerFlash(DeviceMaster_ECG deviceMaster, Device device, DataPoster poster) {
        this.device = device;
        this.deviceMaster = deviceMaster;
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        this.poster = poster;
        postInterceptor = new PostInterceptor(device, poster);
        String queueDir = getQueueDir(device);
        String queueName = "Flash_AlgorithmDataQueue";
        mAlgorithmDataQueue = new FBS_SampleDataQueue(queueDir, queueName);
        dataArrayQueue = new FBS_SampleDataArrayQueue(queueDir, "Flash_DataQueue");
        mMultipleQueue = new FBS_SampleDataQueue(queueDir, "Flash_MultipleDataQueue");
        // The device id with colons removed keeps each device's pair of persisted timestamps
        // separate in the default MMKV store.
        preInputDataKey = "distinct_key_" + device.getId().replace(":", "") + String.valueOf(true);
        preOutputDataKey = "output_distinct_key_" + device.getId().replace(":", "") + String.valueOf(true);
    }

    /**
     * Drops any samples still waiting to fill a multiple-sized group in combineTheQueue.
     */
    public void clearMultipleQueue() {
        mMultipleQueue.clear();
    }

    @Override
    long getPreInputTime() {
        // -1 means nothing has been enqueued yet; distinct only filters when the value is above
        // zero, so -1 accepts the first sample unchecked.
        return VivaLINKMMKV.defaultMMKV().getLong(preInputDataKey, -1L);
    }

    /**
     * 数据队列不为空时唤醒处理
     */
    private void awaitWhenEmpty() {
        lock.lock();
        try {
            // The loop re-checks after each wake-up. Because onDestroy sets dataThread to null
            // before signalling, the condition becomes false and the worker falls out instead of
            // waiting again.
            while (dataThread == Thread.currentThread() && dataArrayQueue != null && dataArrayQueue.isEmpty())
                notEmpty.await();
        } catch (InterruptedException e) {
            // An interrupt is only logged, so handleData carries on as if data had arrived.
            LogUtils.e(LogCommon.getPrefix(device, this) + ", e = " + e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Walks the samples in order and compares each one with the last accepted time, which starts
     * from the persisted value. Only accepted samples move that time forward. For example, with a
     * stored -1 and times 5 and 6, 5 passes unchecked, then 6 is compared with 5.
     */
    private List<SampleData> distinct(SampleData... sampleDatas) {
        List<SampleData> sampleData = new ArrayList<>();
        long preInputTime = getPreInputTime();
        LogUtils.d(LogCommon.getPrefix(device, this) + ", flash_onComplete_distinct(" + sampleDatas.length + "): preInputDataTime = " + preInputTime + ", multiple = " + multiple);
        if (distinct) {
            for (SampleData data : sampleDatas) {
                long timestamp = data.getTime();
                if (preInputTime > 0 && isBeforeIndex(multiple, preInputTime, timestamp)) {
                    LogUtils.w(LogCommon.getPrefix(device, this) + ", an earlier timestamp: " + timestamp + ", pre-cache time: " + preInputTime);
                    continue;
                }
                // Only the local copy advances here; the persisted key is written later by
                // putLastTimeOfList, once the group is actually enqueued.
                preInputTime = timestamp;
                sampleData.add(data);
            }
            return sampleData;
        }
        sampleData.addAll(Arrays.asList(sampleDatas));
        return sampleData;
    }

    // 返回false则dataDropped
    private boolean distinctAndPostData(SampleData dataSrc) {
        // A sample is posted only if its time is strictly greater than the last posted time. With
        // 1000 stored, a sample at 1000 returns false and one at 1001 is posted and stores 1001.
        // False also means the device is not ready, and handleData tells the two cases apart by
        // checking readiness.
        long localTime = VivaLINKMMKV.defaultMMKV().getLong(preOutputDataKey, -1L);
        if (!distinct || dataSrc.getTime() > localTime) {
            if (!deviceMaster.isDeviceReady()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", deviceReady = " + deviceMaster.isDeviceReady() + ", device disconnected, dataTime = " + dataSrc.getTime());
                return false;
            }
            postForCalibration(device, dataSrc);
            postInterceptor.intercept(dataSrc);
            // The output key is written only after posting, so a later sample with the same time
            // is rejected.
            VivaLINKMMKV.defaultMMKV().putLong(preOutputDataKey, dataSrc.getTime());
            return true;
        }
        return false;
    }

    /** 缓存最近的数据包到算法缓存队列, 用于重放 */
    private void enqueueToAlgorithmCacheQueue(SampleData... data) {
        // Trimming runs after every add, so the cache never exceeds QUEUE_SIZE. An IOException is
        // logged and abandons the rest of the array.
        try {
            if (null != data && data.length > 0) {
                for (SampleData sampleData : data) {
                    mAlgorithmDataQueue.add(sampleData);
                    while (mAlgorithmDataQueue.size() > QUEUE_SIZE) {
                        mAlgorithmDataQueue.remove(false);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * Decides what reaches the database. With no stream config or mode, every sample goes; with
     * None, nothing goes (null); with FullDualMode, only samples flagged as flash; with any other
     * mode, every sample.
     */
    private VitalData[] filter(List<SampleData> sampleDatas) {
        if (deviceMaster.getDataStreamConfig() == null || deviceMaster.getDataStreamConfig().getDataStreamMode() == null) { // 未设置DataStreamConfig时，保存至DB
            return convertToArray(sampleDatas);
        } else {
            if (deviceMaster.getDataStreamMode() == DataStreamMode.None) {
                return null;
            } else if (deviceMaster.getDataStreamMode() != DataStreamMode.FullDualMode) {
                return convertToArray(sampleDatas);
            } else {
                List<SampleData> list = new ArrayList<>();
                for (SampleData data : sampleDatas) {
                    if (data.isFlash()) {
                        list.add(data);
                    }
                }
                return convertToArray(list);
            }
        }
    }

    private String getThreadName() {
        return device.getId().replace("-", "") + "_flash";
    }

    /** 将最后一个timestamp存下来，用于数据去重防止乱序 */
    private void putLastTimeOfList(List<SampleData> newDatas) {
        // Stores only the last element's time. This relies on distinct having kept the list in
        // accepted order, and an empty list leaves the key unchanged.
        if (newDatas.size() > 0) {
            SampleData sampleData = newDatas.get(newDatas.size() - 1);
            long lastTime = sampleData.getTime();
            VivaLINKMMKV.defaultMMKV().putLong(preInputDataKey, lastTime);
        }
    }

    /**
     * Only acts when the sample carries ACC. A missing accFrequency gets the device's default
     * rate. A value that differs from the ACC length is replaced by that length unless it is 250:
     * stored 50 with length 25 becomes 25, stored 250 stays 250, and stored 25 with length 25 is
     * untouched.
     */
    private void refineAccFrequency(SampleData sampleData) {
        if (sampleData.getACC() != null) {
            final int accLen = sampleData.getACC().length;
            Integer actualAccLen = (Integer) sampleData.getData(DataType.DataKey.accFrequency);
            if (actualAccLen == null) {
                sampleData.putData(DataType.DataKey.accFrequency, DeviceInfoUtils.getAccSamplingFrequency(deviceMaster.getDevice()));
            } else if (actualAccLen != accLen) {
                actualAccLen = actualAccLen == 250 ? 250 : accLen;
                sampleData.putData(DataType.DataKey.accFrequency, actualAccLen);
            }
        }
    }

    /**
     * Feeds the cached raw samples through the freshly built chain to rebuild its state. The
     * chain's outputs are ignored, so nothing is posted or saved here.
     */
    private void replay() {
        if (mAlgorithmDataQueue == null || mAlgorithmDataQueue.isEmpty()) {
            return;
        }
        SampleData lastQRSData = QRSInterceptor.getPreQRSCacheData(device.getId(), true);
        // 重放算法缓存队列中的数据
        LogUtils.d(LogCommon.getPrefix(device, this) + ", start replay flash queue");
        for (SampleData dataSrc : mAlgorithmDataQueue.peekAll()) {
            LogUtils.d(dataSrc.toFileString());
            dataChain.process(dataSrc);
        }
        // 重放前没有QRS缓存时，清除重放产生的QRS缓存
        if (lastQRSData == null) {
            QRSInterceptor.removeQRSCacheData(device.getId(), true);
        }
    }

    private void saveToDB(List<SampleData> sampleDatas) {
        VitalData[] vitalDatas = filter(sampleDatas);
        if (vitalDatas != null) {
            DatabaseManager.postDataSaveEvent(vitalDatas);
        }
    }

    /** 在非工作状态时停止工作 */
    private boolean shouldProcessData() {
        // Processing needs a ready device and a mode that is neither UNRECOGNIZED nor None; a
        // missing config yields a null mode, which passes.
        if (!deviceMaster.isDeviceReady()) {
            return false;
        }
        DataStreamMode dataStreamMode = deviceMaster.getDataStreamConfig() == null ? null : deviceMaster.getDataStreamConfig().getDataStreamMode();
        if ((DataStreamMode.UNRECOGNIZED != dataStreamMode
                && DataStreamMode.None != dataStreamMode)) {
            return true;
        }
        return false;
    }

    private void signalNotEmpty() {
        lock.lock();
        try {
            // Wakes a single waiter, which is enough because only the one worker thread waits
            // here.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    /** 转换为处理队列 */
    public void handleData(DataInterceptorChain dataChain, IArrayQueue<SampleData> dataQueue) throws InterruptedException {
        // When shouldProcessData fails, the group stays queued untouched and the run loop calls
        // this method again.
        awaitWhenEmpty();
        if (!shouldProcessData()) {
            return;
        }
        synchronized (dataHandleLock) {
            long startTime = System.currentTimeMillis();
            // The group is only peeked, and it is removed at the end. If the device disconnects
            // partway through, the early returns leave the whole group queued for a later pass,
            // and output deduplication stops already-posted samples from going out twice.
            SampleData[] sampleDataArray = dataQueue.peek();
            if (sampleDataArray == null) {
                LogUtils.d(LogCommon.getPrefix(device, this) + ", queue.peek() = null");
                Thread.sleep(10);
                return;
            }
            if (sampleDataArray.length <= 0) {
                // An empty group (for example one that distinct emptied) is removed here so it
                // cannot block the queue.
                dataQueue.remove(false);
                LogUtils.d(LogCommon.getPrefix(device, this) + ", queue.peek() = empty array");
                Thread.sleep(10);
                return;
            }
            long peekTime = System.currentTimeMillis();

            List<SampleData> newMeSampleData = new ArrayList<>();
            // Read only for the log line; the actual comparison happens inside
            // distinctAndPostData.
            long preOutputTime = VivaLINKMMKV.defaultMMKV().getLong(preOutputDataKey, -1L);
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", flash_handleData_peekAll(" + sampleDataArray.length + "): preOutputDataTime = " + preOutputTime + ", queueSize = " + dataQueue.size() + ", " + getTimeString(Arrays.asList(sampleDataArray)));

            for (int depth = 0; depth < sampleDataArray.length; depth++) {
                SampleData rawSampleData = sampleDataArray[depth];
                if (!deviceMaster.isDeviceReady()) {
                    LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", deviceReady = " + deviceMaster.isDeviceReady() + ", device disconnected, rawDataTime = " + rawSampleData.getTime());
                    return;
                }
                refineAccFrequency(rawSampleData);
                SampleData sampleData = rawSampleData;
                // Without the algorithm, the raw sample is passed on as is; processData returns
                // null for a sample with no timestamp, and such samples are left out.
                if (isUseAlgorithm()) { // 算法处理
                    sampleData = processData(rawSampleData);
                }
                if (null != sampleData) {
                    final String rwlKey = DataType.DataKey.rwl;
                    final int[] origRwl = (int[]) sampleData.getData(rwlKey);
                    sampleData.putData(rwlKey, checkRWL(origRwl));
                    newMeSampleData.add(sampleData);
                }
            }

            long dataChainTime = System.currentTimeMillis();

            for (int i = 0; i < newMeSampleData.size(); i++) {
                // Stops only when posting failed because the device went away. A duplicate returns
                // false while the device is still ready and is simply skipped.
                if (!distinctAndPostData(newMeSampleData.get(i)) && !deviceMaster.isDeviceReady()) {
                    return;
                }
            }

            long postTime = System.currentTimeMillis();

            // Receives every processed sample in the group, including ones skipped as duplicates
            // when posting.
            saveToDB(newMeSampleData);

            long saveToDBTime = System.currentTimeMillis();

            // The raw samples are cached, not the processed ones, so replay can run them through
            // the chain again.
            enqueueToAlgorithmCacheQueue(sampleDataArray);

            long enqueueTime = System.currentTimeMillis();

            dataQueue.remove(false);

            long removeTime = System.currentTimeMillis();

            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", flash_handleData(" + newMeSampleData.size() + "): " + getTimeString(newMeSampleData));

            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", flash_handleDataTime>>> total:" + (removeTime - startTime) + ", peek:" + (peekTime - startTime) + ", process:" + (dataChainTime - peekTime) + ", post:" + (postTime - dataChainTime) + ", saveToDB:" + (saveToDBTime - postTime) + ", enqueue:" + (enqueueTime - saveToDBTime) + ", remove:" + (removeTime - enqueueTime) + ", size = " + newMeSampleData.size());
        }
    }

    @Override
    public void initDataChain(Device device, boolean baselineOpen) {
        // The chain is built and its baseline flag set before replay, so the replay runs with the
        // current baseline. Registering comes last, so no event handler reaches the chain before
        // it exists.
        dataChain = newDataChain(device, true, deviceMaster);
        dataChain.setFWBaselineOpen(baselineOpen);

        replay(); // 重放算法缓存队列中的数据

        EventBusHelper.register(this);
    }

    @Override
    public void initProfile(Profile profile) {
        // Needs initDataChain to have run first, since it dereferences dataChain.
        this.profile = profile;
        dataChain.initProfile(profile);
    }

    @Subscribe
    public void onBaselineOpenChange(ReceiveDataParser_VV330.BaselineOpen event) {
        // The event bus delivers these events for every device, so events for other devices are
        // ignored.
        if (!event.device.equals(device)) {
            return;
        }
        synchronized (dataHandleLock) {
            if (dataChain != null) {
                dataChain.setFWBaselineOpen(event.baselineOpen);
            }
        }
    }

    @Override
    public boolean onComplete(SampleData... sampleArray) {
        long startTime = System.currentTimeMillis();
        // A null or empty result means the multiple-sized group is not full yet. Returning true
        // tells the caller the samples were accepted.
        SampleData[] array = combineTheQueue(device, multiple, mMultipleQueue, sampleArray);
        if (array == null || array.length == 0) {
            LogUtils.d(TAG, "waiting for full multiple(" + multiple + ") queue(flash) size: " + mMultipleQueue.size());
            return true;
        }

        long combineTime = System.currentTimeMillis();

        List<SampleData> newMeSampleData = distinct(array);

        long distinctTime = System.currentTimeMillis();

        try {
            // 入队
            dataArrayQueue.add(newMeSampleData.toArray(new SampleData[0]));
            // The input timestamp is saved only after the add succeeds. On an exception, false is
            // returned and the key keeps its old value.
            putLastTimeOfList(newMeSampleData);
        } catch (Exception  e) {
            LogUtils.e(true, e);
            return false;
        }

        long enqueueTime = System.currentTimeMillis();

        LogUtils.d(false, LogCommon.getPrefix(device, this) + ", flash_onComplete_enqueue(" + newMeSampleData.size() + "): " + getTimeString(newMeSampleData));
        LogUtils.d(false, TAG, LogCommon.getPrefix(device, this) + ", flash_onComplete>>> total:" + (enqueueTime - startTime) + ", combine:" + (combineTime - startTime) + ", distinct:" + (distinctTime - combineTime) + ", enqueue:" + (enqueueTime - distinctTime) + ", size = " + newMeSampleData.size());

        // Wakes the worker after the group is queued.
        signalNotEmpty();

        return true;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", onDestroy.deviceReady = " + deviceMaster.isDeviceReady());
        // Clearing dataThread before signalling makes both awaitWhenEmpty and the run loop see
        // that this thread is no longer the worker.
        dataThread = null;
        signalNotEmpty();
        if (dataChain != null) {
            dataChain.clear();
            dataChain.destroy();
        }
        // 队列dispose
        if (mAlgorithmDataQueue != null) {
            // Each queue is flushed, then closed, then gc'd.
            mAlgorithmDataQueue.flush();
            mAlgorithmDataQueue.close();
            mAlgorithmDataQueue.gc();
        }

        if (dataArrayQueue != null) {
            dataArrayQueue.flush();
            dataArrayQueue.close();
            dataArrayQueue.gc();
        }

        if (mMultipleQueue != null) {
            mMultipleQueue.flush();
            mMultipleQueue.close();
            mMultipleQueue.gc();
        }
        EventBusHelper.unregister(this);
    }

    /** app实时处理数据 */
    @Override
    public void onDeviceReady() {
        try {
            // Only one worker is started at a time; after onDestroy clears the field, a later call
            // starts a fresh one.
            if (dataThread == null) {
                dataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The loop ends when the device stops being ready or dataThread no
                            // longer points at this thread. An InterruptedException, such as one
                            // from the sleeps in handleData, ends it too.
                            while (deviceMaster.isDeviceReady() && dataThread == Thread.currentThread()) {
                                handleData(dataChain, dataArrayQueue);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }, getThreadName());
                dataThread.start();
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(ex));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFlashUploadFinish(VV330_VitalBleManager.FlashEmptyEvent event) {
        if (!event.device.equals(device)) {
            return;
        }
        if (!shouldProcessData()) {
            return;
        }
        synchronized (dataHandleLock) {
            SampleData sampleData = new SampleData();
            sampleData.setTime(-1L);
            sampleData.setFlash(true);
            sampleData.setDeviceID(device.getId());
            sampleData.setDeviceName(device.getName());
            sampleData.setDeviceModel(device.getModel());
            sampleData = dataChain.process(sampleData);
            if (sampleData != null && sampleData.getTime() > 0) {
                // Groups still waiting in the queue must go through handleData first, so the final
                // result is dropped rather than posted ahead of them.
                if (dataArrayQueue != null && !dataArrayQueue.isEmpty()) {
                    // 队列中仍有待处理的数据时不发送
                    return;
                }
                final String rwlKey = DataType.DataKey.rwl;
                final int[] origRwl = (int[]) sampleData.getData(rwlKey);
                sampleData.putData(rwlKey, checkRWL(origRwl));
                if (distinctAndPostData(sampleData)) {
                    List<SampleData> sampleDataList = new ArrayList<>();
                    sampleDataList.add(sampleData);
                    saveToDB(sampleDataList);
                    // 数据入库后清除缓存的QRS数据
                    QRSInterceptor.removeQRSCacheData(device.getId(), true);

                    LogUtils.i(TAG, LogCommon.getPrefix(device) + ", onComplete: " + GSON.toJson(sampleData));
                    LogUtils.d(TAG, LogCommon.getPrefix(device) + ", onFlashEmptyPost, " + sampleData.getTime());
                }
            }
        }
    }

    @Subscribe
    public void onResumeFlashDataEvent(ResumeFlashData.ResumeFlashDataEvent event) {
        if (!event.device.equals(device)) {
            return;
        }
        synchronized (dataHandleLock) {
            // Resetting both timestamps to -1 stops resumed flash data from being rejected as
            // older than earlier data. The QRS cache and the partial multiple group are cleared
            // under the same lock.
            VivaLINKMMKV.defaultMMKV().putLong(preInputDataKey, -1L);
            VivaLINKMMKV.defaultMMKV().putLong(preOutputDataKey, -1L);
            QRSInterceptor.removeQRSCacheData(device.getId(), true);
            mMultipleQueue.clear();
        }
    }

    @Override
    public SampleData processData(SampleData sampleData) {
        // Copies getTime into the time entry when that entry is missing; if both are null, the
        // sample is logged and null is returned.
        Long time = (Long) sampleData.getData(DataType.DataKey.time);
        if (time == null) {
            if (sampleData.getTime() == null) {
                LogUtils.e(LogCommon.getPrefix(device, this) + ", error data, no timestamp: " + sampleData.toString());
                return null;
            } else {
                sampleData.putData(DataType.DataKey.time, sampleData.getTime());
            }
        }
        return dataChain.process(sampleData);
    }

    @Override
    public void resetRuntimeParameters() {
        // Clears the chain's runtime state without rebuilding it.
        dataChain.clear();
    }

    @Override
    public void setSamplingFrequencyMultiple(int frequencyMultiple) {
        // Takes effect from the next onComplete and distinct call.
        multiple = frequencyMultiple;
    }

}
