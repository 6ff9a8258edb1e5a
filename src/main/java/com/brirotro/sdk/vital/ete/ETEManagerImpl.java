/*
 * Feeds an engine with RRI values and acceleration samples, aligning the two streams in time, and
 * passes engine results to a listener. analyzerData(SampleData) validates and rescales a packet
 * and hands it to the raw analyzerData. That method queues the data, pushes aligned samples into
 * the engine one at a time, then calls checkETEResult, which fetches results each time the running
 * RRI total crosses another 5000 boundary. setETEParameters must run before results reach a
 * registered listener, because saving per-account extremes reads its accountId; those extremes
 * live in ETESP and are loaded back into the parameters.
 */
package com.brirotro.sdk.vital.ete;

import android.text.TextUtils;

import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;

import fi.firstbeat.ete.ETEresults;
import fi.firstbeat.ete.FBTinput;
import fi.firstbeat.ete.FBTvars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.firstbeat.ete.EteEngine;

class ETEManagerImpl implements ETEOperation {

    /**
     * Number of recent rri arrays kept in rriCache for the zero-packet check in
     * analyzerData(SampleData).
     */
    private static final int RRI_BUFFER = 5;
    public static final String TAG = "ETEManagerImpl";
    private static final boolean DEBUG = false;
    private static final boolean ERROR_DEBUG = false;
    private EteEngine ete = new EteEngine();
    private Device mDevice;
    /**
     * sumRri grows by every RRI counted and sumAcc by every acc sample's share of elapsed
     * milliseconds; their gap decides which sample carries an RRI. reset() leaves both totals
     * unchanged.
     */
    private long sumRri = 0, sumAcc = 0, lastInterval = 0;
    private int lastRRI = 0;
    /**
     * Last accepted packet duration in seconds, reused when the next gap exceeds 1060 ms.
     */
    private float lastDel = 1.01f;
    private Boolean flash;
    private ETEDataReceiveListener listener;
    private long lastMill = 0;
    private List<Integer> rriQueue = new CopyOnWriteArrayList<>();
    private List<Motion> accQueue = new CopyOnWriteArrayList<Motion>();
    private List<int[]> rriCache = new CopyOnWriteArrayList<>();
    private ETEParameter eteParameter;

    public ETEManagerImpl() {

    }

    public ETEManagerImpl(Device device, Boolean flash) {
        mDevice = device;
        this.flash = flash;
    }

    public static class FBOutData {
        public boolean flash;
        public long instanceId;
        public ETEResult eteResult;

        public FBOutData(long instanceId, boolean flash, ETEResult eteResult) {
            this.flash = flash;
            this.instanceId = instanceId;
            this.eteResult = eteResult;
        }
    }

    public static class FBInputData {
        public long instanceId;
        public boolean flash;
        public long time;
        public int[] rriList;
        public Motion[] accList;
        public boolean leadOn;
        public long lastMill;

        public FBInputData(long instanceId, boolean flash, long time, int[] rriList,
                           Motion[] accList, boolean leadOn, long lastMill) {
            super();
            this.instanceId = instanceId;
            this.flash = flash;
            this.time = time;
            this.rriList = rriList;
            this.accList = accList;
            this.leadOn = leadOn;
            this.lastMill = lastMill;
        }

    }

    /**
     * 返回1为成功。返回其它为错误码
     */
    public int analyzerData(long milliTimeStamp, int[] rri, Motion[] acc, boolean leadOn,
                            boolean flash) {

        int ret = 1;
        FBTinput input = new FBTinput();
        // The per-sample increments below divide by this, so every sample in an n-sample packet
        // accounts for 1000/n of the packet's time.
        input.c = acc.length * 65536;

        if (!leadOn) {
            { // 没有检测到wear
                // Without leadOn every sample goes in as zeros, and both totals advance by
                // 1000*65536/input.c in integer arithmetic (40 for 25 samples), so they stay
                // equal; the queues and lastMill are left untouched.
                for (int i = 0; i < acc.length; i++) {
                    input.a = 0;
                    input.b[0] = 0;
                    input.b[1] = 0;
                    input.b[2] = 0;
                    sumRri += 1000 * 65536 / input.c;
                    sumAcc += 1000 * 65536 / input.c;
                    ret = ete.analyze(input);
                    if (ret != 1) {
                        return ret;
                    }
                }
            }

        } else {
            // A timestamp that is not newer than the last accepted one drops the whole packet
            // before anything is queued.
            if (milliTimeStamp <= lastMill) {
                return 0;
            }

            float time = 0;
            for (int rriNum : rri) {
                // 过滤时间间隔为0的数据
                if (rriNum > 0) {
                    // Negative values are dropped as well.
                    rriQueue.add(rriNum);
                }
            }
            accQueue.addAll(Arrays.asList(acc));

            // time is the packet duration in seconds, and the first packet counts as 1.0. For
            // example, timestamps 1000 then 1980 give 0.98, while 1000 then 2500 exceed 1060 ms
            // and reuse the previous duration.
            if (lastMill == 0) {
                lastMill = milliTimeStamp;
                time = 1.0f;
                lastDel = 1f;
            } else {
                if ((milliTimeStamp - lastMill) > 1060) {
                    time = lastDel;
                } else {
                    time = ((float) (milliTimeStamp - lastMill)) / 1000;
                    lastDel = time;
                }
                lastMill = milliTimeStamp;
            }
            // Acc samples left after the last RRI is placed stay in accQueue for the next call.
            while (rriQueue.size() > 0 && accQueue.size() > 0) {

                // When acceleration time runs more than 5000 ahead of the RRI total, a 5000
                // placeholder is appended and counted, so the RRI total catches up.
                if (sumAcc - sumRri > 5000) {
                    sumRri += 5000;
                    rriQueue.add(5000);
                }

                // The head RRI raises the target here; the inner loop then consumes acc samples
                // until sumAcc reaches that target.
                sumRri += rriQueue.get(0);
                while (sumAcc < sumRri) {

                    if (rriQueue.size() == 0) {
                        break;
                    }

                    // 结束
                    if (accQueue.size() == 0) {
                        // The samples ran out before reaching the target, so the head's
                        // contribution is taken back and is added again when the next packet
                        // arrives.
                        sumRri -= rriQueue.get(0);
                        break;
                    }
                    Motion motion = accQueue.remove(0);
                    // A null sample is skipped without advancing sumAcc.
                    if (motion == null) {
                        continue;
                    }
                    input.b[0] = motion.getX();
                    input.b[1] = motion.getY();
                    input.b[2] = motion.getZ();

                    // Each sample adds 1000*time/n, with n taken from the current packet even for
                    // samples left over from an earlier one. For example, 25 samples over 1.0 s
                    // add 40 each, so an 800 RRI starting from equal totals is attached on the
                    // 20th sample.
                    sumAcc += 65536f * 1000 * time / input.c;
                    // The RRI goes on the sample where sumAcc reaches the target, or on the last
                    // queued sample once four or more RRIs are waiting, so a backlog drains. Every
                    // other sample goes in with 0.
                    if (sumAcc >= sumRri || accQueue.size() == 0 && rriQueue.size() >= 4) {
                        input.a = rriQueue.remove(0);
                    } else {
                        input.a = 0;
                    }

                    ret = ete.analyze(input);
                    // Any engine return other than 1 aborts at once; the remaining samples stay
                    // queued and checkETEResult is skipped.
                    if (ret != 1) {
                        return ret;
                    }
                    if (input.a != 0 && accQueue.size() == 0) {
                        break;
                    }

                }

            }

        }
        // Runs after both branches, so results are checked once per accepted packet.
        checkETEResult(flash, milliTimeStamp);
        return ret;
    }


    @Override
    public int setETEParameters(ETEParameter eteParameter) {
        this.eteParameter = eteParameter;
        return setETEParameters(eteParameter, 0);
    }

    /**
     * Clamps age to [8,110], height to [100,250] and weight to [35,250]; for example, age 5
     * becomes 8 and g becomes 212. The public overload passes 0 as e.
     */
    private int setETEParameters(ETEParameter eteParameter, int e) {
        FBTvars params = new FBTvars();
        params.a = 50;
        params.e = eteParameter.gender;
        int age = eteParameter.age;
        if (age < 8) {
            age = 8;
        } else if (age > 110) {
            age = 110;
        }
        params.b = age;

        int height = eteParameter.height;
        if (height < 100) {
            height = 100;
        } else if (height > 250) {
            height = 250;
        }
        params.c = height;

        int weight = eteParameter.weight;
        if (weight < 35) {
            weight = 35;
        } else if (weight > 250) {
            weight = 250;
        }
        params.d = weight;

        // g may be overwritten by checkAccountInfo with a stored value.
        params.g = 220 - age;
        checkAccountInfo(params);
        LogUtils.d(TAG, LogCommon.getPrefix(mDevice) + ", setETEParameters = " + GSON.toJson(params), new Object[0]);
        return ete.setParameters(params, e);

    }


    @Override
    public int analyzerData(SampleData sampleData) {
        com.brirotro.sdk.model.Motion[] accs = (com.brirotro.sdk.model.Motion[]) sampleData.getData(DataType.DataKey.acc);
        int[] rri = (int[]) sampleData.getData(DataType.DataKey.rri);

        Integer accAccuracy = (Integer) sampleData.getData(DataType.DataKey.accAccuracy);
        Boolean leadOn = (Boolean) sampleData.getData(DataType.DataKey.leadOn);
        Long timestamp = (Long) sampleData.getData(DataType.DataKey.time);
        Boolean flash = (Boolean) sampleData.getData(DataType.DataKey.flash);

        // If any key is missing or acc or rri is empty, the packet is ignored and 0 is returned
        // before any state changes.
        if (ListUtils.isEmpty(accs) || ListUtils.isEmpty(rri) || accAccuracy == null || leadOn == null || timestamp == null || flash == null) {
            return 0;
        }
        Motion[] resultAcc = new Motion[accs.length];
        // Uses the same rescaling as ETEManager: accuracy 2048 halves every axis value.
        float a = accAccuracy / 1024.0f;
        for (int i = 0; i < accs.length; i++) {
            resultAcc[i] = new Motion(Math.round(accs[i].getX() / a), Math.round(accs[i].getY() / a), Math.round(accs[i].getZ() / a));
        }
        // The copy keeps the caller's array unchanged when the 5000 placeholder is written below,
        // and gives rriCache arrays of its own.
        int[] newRri = new int[rri.length];
        for (int i = 0; i < newRri.length; i++) {
            newRri[i] = rri[i];
        }
        rriCache.add(newRri);

        while (rriCache.size() > RRI_BUFFER) {
            rriCache.remove(0);
        }
        // When the first elements of the five newest packets sum to 0 (for example, all are 0),
        // the current packet's first RRI becomes 5000 and the cache is emptied, so five more
        // packets are needed before the next injection.
        if (rriCache.size() == RRI_BUFFER) {
            if (sumRRI(rriCache) == 0) {
                newRri[0] = 5000;
                rriCache.clear();
            }
        }
        return analyzerData(timestamp, newRri, resultAcc, leadOn, flash);
    }

    private void checkAccountInfo(FBTvars fbTinput) {
        // Overrides f, g, h, i and k with values saved under accountId plus an ETESP key. A
        // missing key still reads back as Integer 0 and overwrites the field, including the g
        // derived from age; if ETESP has no Context, get returns null and the fields keep their
        // values.
        if (fbTinput != null && eteParameter.accountId != null && !TextUtils.isEmpty(eteParameter.accountId)) {

            Object tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_MIN_HR, 0);
            if (tempAge instanceof Integer) {
                fbTinput.f = ((Integer) tempAge);
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maximalHr, 0);
            if (tempAge instanceof Integer) {
                fbTinput.g = ((Integer) tempAge);
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maximalMET, 0);
            if (tempAge instanceof Integer) {
                fbTinput.h = ((Integer) tempAge);
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_meanMAD, 0);
            if (tempAge instanceof Integer) {
                fbTinput.i = ((Integer) tempAge);
            }
            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, 0);
            if (tempAge instanceof Integer) {
                fbTinput.k = ((Integer) tempAge);
            }

        }
    }

    private void saveAccountInfo(ETEresults fBlandTStressOutputStructure) {
        // Keeps per-account extremes: the ETE_SP_MIN_HR value only falls, and the maximal HR, MET
        // and sleep index values only rise. meanMAD is replaced by every nonzero value. A missing
        // key reads as 0, and because a stored minimum of 0 or less counts as unset, the first
        // minimum in range is stored.
        if (fBlandTStressOutputStructure != null && eteParameter.accountId != null && !TextUtils.isEmpty(eteParameter.accountId)) {
            int minHR = -1;
            int maxHR = -1;
            int maxMET = 0;
            int maxSleepQualityIndex = -1;

            Object tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_MIN_HR, 0);
            if (tempAge instanceof Integer) {
                minHR = (int) tempAge;
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maximalHr, 0);
            if (tempAge instanceof Integer) {
                maxHR = (int) tempAge;
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maximalMET, 0);
            if (tempAge instanceof Integer) {
                maxMET = (int) tempAge;
            }

            tempAge = ETESP.getInstance().get(eteParameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, 0);
            if (tempAge instanceof Integer) {
                maxSleepQualityIndex = (int) tempAge;
            }
            //最小心率的允许范围在 [30,80]bpm
            if (fBlandTStressOutputStructure.c >= 30 && fBlandTStressOutputStructure.c <= 80 &&
                    (minHR <= 0 || fBlandTStressOutputStructure.c < minHR)
            ) {
                ETESP.getInstance().put(eteParameter.accountId + ETESP.ETE_SP_MIN_HR, fBlandTStressOutputStructure.c);
            }
            //最大心率的允许范围在[100, 240]bpm
            if (fBlandTStressOutputStructure.d >= 100 && fBlandTStressOutputStructure.d <= 240 &&
                    fBlandTStressOutputStructure.d > maxHR
            ) {
                ETESP.getInstance().put(eteParameter.accountId + ETESP.ETE_SP_maximalHr, fBlandTStressOutputStructure.d);
            }

            if (fBlandTStressOutputStructure.j != 0 &&
                    fBlandTStressOutputStructure.j > maxMET
            ) {
                ETESP.getInstance().put(eteParameter.accountId + ETESP.ETE_SP_maximalMET, fBlandTStressOutputStructure.j);
            }
            if (fBlandTStressOutputStructure.p != 0) {
                ETESP.getInstance().put(eteParameter.accountId + ETESP.ETE_SP_meanMAD, fBlandTStressOutputStructure.p);
            }
            //最大睡眠指数, 有效值为 [0, 100], 非法值时最大有效值保持不变.
            if (fBlandTStressOutputStructure.t >= 0 && fBlandTStressOutputStructure.t <= 100 &&
                    fBlandTStressOutputStructure.t > maxSleepQualityIndex
            ) {
                ETESP.getInstance().put(eteParameter.accountId + ETESP.ETE_SP_maxSleepQualityIndex, fBlandTStressOutputStructure.t);
            }

        }

    }

    /**
     * Only index 0 of each cached array is summed, and null entries are skipped.
     */
    private int sumRRI(List<int[]> rriList) {
        int sum = 0;
        for (int i = 0; i < rriList.size(); i++) {
            if (rriList.get(i) != null) {
                sum += rriList.get(i)[0];
            }
        }
        return sum;
    }

    public void checkETEResult(boolean flash, long dataTimeStamp) {
        // A fetch happens only when sumRri/5000 changes; for example, 9800 to 10300 moves the
        // interval from 1 to 2. lastInterval is updated even when the fetch fails or no listener
        // is set, so those results are never retried.
        long interval = sumRri / 5000;
        if (interval != lastInterval) {
            ETEresults stressOutputStructure = new ETEresults();
            int result = ete.getResults(stressOutputStructure);

            if (result == 1) {
                if (listener != null) {
                    saveAccountInfo(stressOutputStructure);
                    new ETEResult(stressOutputStructure, dataTimeStamp);
                    listener.onETEResultUpdated(new ETEResult(stressOutputStructure, dataTimeStamp));
                }
            }
            lastInterval = interval;
        }
    }

    /**
     * Returns null unless the engine reports 1.
     */
    public ETEresults getETEResultSync() {
        ETEresults stressOutputStructure = new ETEresults();
        int result = ete.getResults(stressOutputStructure);
        if (result == 1) {
            return stressOutputStructure;
        }
        return null;
    }

    @Override
    public String getETEVersion() {
        return ete.getVersion();
    }

    /**
     * 监听ete返回的数据
     */
    @Override
    public void registerETEDataReceiveListener(ETEDataReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Clears the queues and the cache and restores the timing state so the next packet counts
        // as the first one. Because sumRri is kept while lastInterval returns to 0, the next
        // checkETEResult fetches results whenever sumRri is at least 5000. Reapplying the stored
        // parameters also reloads the account values.
        if (rriQueue != null) {
            rriQueue.clear();
        } else {
            rriQueue = new ArrayList<>();
        }
        rriCache.clear();

        if (accQueue != null) {
            accQueue.clear();
        } else {
            accQueue = new ArrayList<>();
        }
        lastInterval = 0;
        lastDel = 1.01f;
        lastMill = 0;
        lastRRI = 0;
        if (eteParameter != null)
            setETEParameters(eteParameter);

    }

    /**
     * 只是清除了ETEDataReceiveListener
     */
    @Override
    public void unregisterETEDataReceiveListener() {
        listener = null;
    }
}
