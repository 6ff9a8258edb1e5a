/*
 * Base class for handlers that turn parsed SampleData into business packets: subclasses provide
 * the stream-specific steps (initDataChain, onComplete, getPreInputTime and the others) while this
 * class supplies shared helpers. The central helper, combineTheQueue, caches incoming samples in a
 * queue, drops any not newer than the last accepted time, and merges runs of `multiple`
 * time-continuous samples into one through combineData and the isBeforeIndex/isAfterIndex window.
 * It also builds the ECG interceptor chain, stores UTF-8 strings in the MMKV store, and posts
 * samples for calibration on the event bus.
 */
package com.brirotro.sdk.dataparser.newparser;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.DeviceMaster_ECG;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.FileUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.constant.VitalConstant;
import com.brirotro.sdk.data.stream.activity.ActivityInterceptor;
import com.brirotro.sdk.data.stream.activity.NewActivityInterceptor;
import com.brirotro.sdk.data.stream.align.AlignInterceptor;
import com.brirotro.sdk.data.stream.ecgsmooth.EcgSmoothInterceptor;
import com.brirotro.sdk.data.stream.hr.FBInterceptor;
import com.brirotro.sdk.data.stream.hr.RRI_Interceptor;
import com.brirotro.sdk.data.stream.packagelost.PackageLostInterceptor;
import com.brirotro.sdk.data.stream.posture.PostureInterceptor;
import com.brirotro.sdk.data.stream.process.TemperatureCompensationInterceptor;
import com.brirotro.sdk.data.stream.qrs.QRSInterceptor;
import com.brirotro.sdk.data.stream.rr.RR_Interceptor;
import com.brirotro.sdk.data.stream.CalibrationUnit;
import com.brirotro.sdk.data.stream.DataInterceptorChain;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.Profile;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.queue.IQueue;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.utils.LogCommon;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class IDataHandler {

    // Interval and allowed deviation in milliseconds; divided by the multiple when checking continuity
    public static final int sDelta = 200;
    public static final int sInterval = 1000;
    /**
     * Volatile so a value set from one thread is seen by threads reading it through
     * isUseAlgorithm.
     */
    private volatile boolean useAlgorithm = true;

    /**
     * Continuous means the gap lies inside a closed window; with frequency 2 the window is 1000/2
     * ± 200/2, so a next time between cur+400 and cur+600 inclusive counts as continuous.
     */
    public static boolean isNextDataContinuous(int frequency, long curTime, long nextTime) {
        return (!isBeforeIndex(frequency, curTime, nextTime)) && (!isAfterIndex(frequency, curTime, nextTime));
    }

    public static boolean isNextDataContinuous(int frequency, SampleData curData, SampleData nextData) {
        return isNextDataContinuous(frequency, curData.getTime(), nextData.getTime());
    }


    /**
     * The first list element is modified in place and returned: ACC and ECG of each later element
     * are appended to it in order, and its time becomes that of the last element; an empty list
     * throws.
     */
    public static SampleData combineData(List<SampleData> cacheDataList) {
        SampleData combinedSampleData = cacheDataList.get(0);
        if (cacheDataList.size() > 1) {
            for (int i = 1; i < cacheDataList.size(); i++) { // combine data
                combinedSampleData.addACC(cacheDataList.get(i).getACC());
                combinedSampleData.addECG(cacheDataList.get(i).getECG());
            }
        }
        combinedSampleData.setTime(cacheDataList.get(cacheDataList.size() - 1).getTime());
        return combinedSampleData;
    }

    /**
     * Integer truncation happens on each part separately; for frequency 3 the bound is 333 + 66 =
     * 399 after index.
     */
    public static boolean isAfterIndex(int frequency, long index, long nextIndex) {
        return (nextIndex > index + ((int) (1000F / frequency) + (int) (200F / frequency)));
    }

    public static boolean isBeforeIndex(int frequency, long index, long nextIndex) {
        return (nextIndex < index + ((int) (1000F / frequency) - (int) (200F / frequency)));
    }

    /**
     * An array made entirely of zeros, including an empty one, is overwritten in place with -1 in
     * every slot; any nonzero entry leaves it unchanged, and null is returned as null.
     */
    protected int[] checkRWL(int[] rwl) {
        if (rwl == null) {
            return rwl;
        }
        boolean isRWL = true;
        for (int i = 0; i < rwl.length; i++) {
            if (rwl[i] != 0) {
                isRWL = false;
                break;
            }
        }

        if (isRWL) {
            for (int i = 0; i < rwl.length; i++) {
                rwl[i] = -1;
            }
        }
        return rwl;
    }

    /**
     * Returns the input untouched when multiple is 1 or less; otherwise returns only the combined
     * packets, or null when none could be formed yet, keeping leftover samples queued for the next
     * call.
     */
    public SampleData[] combineTheQueue(Device device, int multiple, IQueue<SampleData> cacheDataQueue, SampleData[] sampleData) {
        if (multiple <= 1) {
            return sampleData;
        }
        // The cut-off is the later of the subclass's last input time and the newest queued sample,
        // so nothing older than what is already held can enter the queue.
        long pre = getPreInputTime(); // data must be newer than this time
        if (cacheDataQueue.size() > 0) {
            pre = Math.max(cacheDataQueue.getRear().time, pre);
        }
        for (SampleData data : sampleData) {
            try {
                if (data.getTime() <= pre) { // 已经接收下来的数据包的时间戳不大于历史值，需要丢弃。
                    LogUtils.d("IDataHandler", LogCommon.getPrefix(device) + ", an earlier time = " + data.getTime() + ", pre = " + pre + ", do not combine");
                } else {
                    // Each combined packet carries multiple packets' worth of ACC samples, so its
                    // ACC frequency is scaled to match; for example 25 with multiple 2 becomes 50.
                    Integer frequency = data.getData(DataType.DataKey.accFrequency);
                    if (frequency != null) {
                        data.putData(DataType.DataKey.accFrequency, frequency * multiple);
                    }
                    cacheDataQueue.add(new SampleData[]{data});
                    // Advancing the cut-off per sample also drops duplicates and out-of-order
                    // times within the same batch.
                    pre = data.time;
                }
            } catch (Exception e) {
                LogUtils.e(LogCommon.getPrefix(device) + ", " + LogUtils.getStackTraceString(e));
            }
        }
        long size = cacheDataQueue.size();
        // 多个数据包组合成一个业务包
        if (size >= multiple) {
            List<SampleData> combinedDataList = new ArrayList<>();
            while (cacheDataQueue.size() >= multiple) {
                List<SampleData> dequeDataList = cacheDataQueue.peek(multiple);
                if (dequeDataList.size() >= multiple) {
                    int count = 1; // 连续数量
                    // Counting stops at the first gap, so count is the length of the continuous
                    // run at the head of the peeked samples.
                    for (int i = 1; i < dequeDataList.size(); i++) {
                        if (isNextDataContinuous(multiple, dequeDataList.get(i - 1), dequeDataList.get(i))) {
                            count++;
                        } else {
                            break;
                        }
                    }
                    // For example with multiple 2 and queued times 1000 then 2000, the gap of 1000
                    // exceeds 600, count is 1, and only the sample at 1000 is removed, leaving
                    // 2000 as the new head.
                    if (count < multiple) {
                        // drop the leading data that is not continuous
                        cacheDataQueue.remove(count, false);
                    } else {
                        SampleData combinedSampleData = combineData(dequeDataList);
                        // Here count equals multiple, so exactly the merged samples leave the
                        // queue.
                        cacheDataQueue.remove(count, false);
                        combinedDataList.add(combinedSampleData);
                    }
                } else {
                    // Guards against peek returning fewer items than the size check promised, so
                    // the loop still advances instead of spinning.
                    LogUtils.w("IDataHandler", "dequeDataList.size(" + dequeDataList.size() + ") < multiple(" + multiple + ")");
                    cacheDataQueue.remove(multiple, false);
                }
            }
            // An empty result is reported as null, the same as when too few samples were queued.
            if (combinedDataList.size() == 0) {
                return null;
            }
            SampleData[] combinedData = new SampleData[combinedDataList.size()];
            combinedDataList.toArray(combinedData);
            return combinedData;
        }
        return null;
    }

    public VitalData[] convertToArray(List<SampleData> bleDataList) {
        VitalData[] dbDatas = new VitalData[bleDataList.size()];
        for (int j = 0; j < bleDataList.size(); j++) {
            SampleData data = bleDataList.get(j);
            dbDatas[j] = new VitalData(data);
        }
        return dbDatas;
    }

    abstract long getPreInputTime();

    /**
     * For an id like AA:BB:CC the path ends in cache followed by AABBCC under the SDK root in the
     * app's data directory.
     */
    public String getQueueDir(Device device) {
        String sn = device.getId().replace(":", "");
        String baseDir = FileUtils.getDataDir(VitalClient.getInstance().getAppContext()).getAbsolutePath() + File.separator + VitalConstant.VITALSDK_ROOT_DIR;

        return baseDir + File.separator + "cache" + File.separator + sn;
    }

    /**
     * Values are stored as UTF-8 bytes; when nothing nonempty is read back, or decoding fails,
     * defValue is returned.
     */
    public String getString(String key, String defValue) {
        String value = defValue;
        byte[] data = VivaLINKMMKV.defaultMMKV().decodeBytes(key, new byte[0]);
        if (data != null && data.length != 0) {
            try {
                value = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Used for logging; the output keeps a trailing comma, for example [1000,1500,].
     */
    public String getTimeString(List<SampleData> dequeDataList) {
        StringBuilder times = new StringBuilder();
        times.append("[");
        for (SampleData sampleData : dequeDataList) {
            times.append(sampleData.time);
            times.append(",");
        }
        times.append("]");
        return times.toString();
    }

    /** The ECG interceptor chain: the same steps for real-time and flash samples, but for the flash flag. */
    static DataInterceptorChain newDataChain(Device device, boolean flash, DeviceMaster_ECG deviceMaster) {
        return new DataInterceptorChain()
                .addInterceptor("key_package_lost", new PackageLostInterceptor(device, flash))
                .addInterceptor("align", new AlignInterceptor(device, flash))
                .addInterceptor("key_qrs", new QRSInterceptor(device, flash))
                .addInterceptor("RR", new RR_Interceptor(device, flash))
                .addInterceptor("rri", new RRI_Interceptor(device, flash))
                .addInterceptor("fb", new FBInterceptor(device, flash))
                .addInterceptor("activityScore", new NewActivityInterceptor(device, flash))
                .addInterceptor("activity", new ActivityInterceptor(device, flash))
                .addInterceptor("posture", new PostureInterceptor(device, flash))
                .addInterceptor("ecgSmooth", new EcgSmoothInterceptor(device, flash, false))
                .addInterceptor("temp_compensation", new TemperatureCompensationInterceptor(device, flash, deviceMaster))
                .build();
    }

    abstract void initDataChain(Device device, boolean nonier);

    abstract void initProfile(Profile profile);

    public boolean isUseAlgorithm() {
        return useAlgorithm;
    }

    abstract boolean onComplete(SampleData... sampleData);

    abstract void onDestroy();


    public void onDeviceReady() {

    }

    /**
     * Each sample is wrapped in its own CalibrationUnit and posted separately; any Throwable is
     * logged as a warning and stops posting the remaining samples of that call.
     */
    protected void postForCalibration(Device device, SampleData... sampleData) {
        try {
            for (int i = 0; i < sampleData.length; i++) {
                CalibrationUnit item = new CalibrationUnit();
                item.data = sampleData[i];
                EventBusHelper.getDefault().post(item);
            }
        } catch (Throwable e) {
            LogUtils.w(LogCommon.getPrefix(device) + ", postForCalibration.exception = " + LogUtils.getStackTraceString(e));
        }
    }

    /**
     * Default returns null; subclasses override it when they process single samples.
     */
    public SampleData processData(SampleData data) {
        return null;
    }

    /**
     * Stored as raw UTF-8 bytes so getString can decode them with the same charset; a null value
     * throws before anything is written.
     */
    public void putString(String key, String value) {
        try {
            VivaLINKMMKV.defaultMMKV().encode(key, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    abstract void resetRuntimeParameters();

    abstract void setSamplingFrequencyMultiple(int samplingFrequencyMultiple);

    public void setUseAlgorithm(boolean useAlgorithm) {
        this.useAlgorithm = useAlgorithm;
    }
}
