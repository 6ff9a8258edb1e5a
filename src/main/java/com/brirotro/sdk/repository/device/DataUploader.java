/*
 * Uploads locally stored vital-sign rows to the cloud in repeated rounds and deletes each row the
 * server accepts. startTask sets the running flag and schedules queryAndUpload through startTimer.
 * Each round reads the oldest rows (up to mUnitCount × 150), splits them into chunks, and builds
 * one request Observable per chunk with createUploadObservable, which converts rows to EventData
 * via createEventDataList. The chunks are zipped into one result that notifies the listener,
 * adjusts mUnitCount and schedules the next round. The running flag and timerId keep at most one
 * round pending, and init must run before startTask because it sets the context, repository and
 * fixed custom-data map.
 */
package com.brirotro.sdk.repository.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.command.checkmeo2.CheckmeO2Constants;
import com.brirotro.sdk.common.ble.exception.BleException;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.open.VivaLINKMMKV;
import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.IDataUploader;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.RxTimer;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import com.google.gson.JsonObject;

public class DataUploader implements IDataUploader {
    private static final String TAG = "DataUploader";
    /**
     * Key in the default key-value store holding the millisecond time of the last vacuum; it is
     * read with a default of -1, so a store with no entry always passes the twelve-hour check.
     */
    private static final String mmkv_key_lastVacuumTime = "key_last_vacuum_time";
    /**
     * Upper bound on chunks per round; with 150 rows per chunk, a round reads at most 1200 rows.
     */
    private static final int sUnitCountMax = 8;
    private static final int sUploadCountPerUnit = 150;
    /**
     * Delays in milliseconds passed to startTimer: the short one after a fully accepted round or a
     * successful token refresh, the long one otherwise.
     */
    private static final int sUploadFrequencyShort = 5000;
    private static final int sUploadFrequencyLong = 10000;
    /**
     * Static, so the adapted chunk count carries over between rounds; it starts at the maximum and
     * onNext keeps it between 1 and 8.
     */
    private static int mUnitCount = sUnitCountMax;
    private CloudRepository repository;
    private Context mContext;
    private UploadListener listener;
    private UploaderStrategy uploadStrategy;
    /**
     * Id of the pending timer; it is cancelled before a new one is scheduled, so this instance
     * keeps at most one round waiting.
     */
    private long timerId;
    private RxTimer timer = new RxTimer();
    /**
     * Volatile because startTimer reads it on io threads while startTask and stopTask write it
     * from the caller's thread.
     */
    private volatile boolean running;
    /**
     * Device and app details built once in init and merged into every getCustomData result.
     */
    Map<String, Object> solidCustomDataItemMap;

    private DataUploader() {
    }

    public static DataUploader getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public void init(Context context, UploaderStrategy strategy) {
        // Must run before startTask, getCustomData and the version getters, which all depend on
        // these fields.
        mContext = context;
        uploadStrategy = strategy;
        repository = CloudRepository.getInstance();
        this.solidCustomDataItemMap = createCustomData();
    }

    /**
     * Values come from android.os.Build and the package info; the version entries are null when
     * the package lookup fails, because the getters return null.
     */
    private Map<String, Object> createCustomData() {
        Map<String, Object> map = new HashMap<>();
        map.put("device", android.os.Build.DEVICE); // string
        map.put("brand", android.os.Build.BRAND); // string
        map.put("manufacturer", android.os.Build.MANUFACTURER); // string
        map.put("model", android.os.Build.MODEL); // string
        map.put("product", android.os.Build.PRODUCT); // string
        map.put("ID", android.os.Build.ID); // string
        map.put("appVersionName", getAppVersionName());
        // Holds the same version name as appVersionName.
        map.put("appVersion", getAppVersionName());    // app的显示的版本名，ex:2.0.1
        map.put("appVersionCode", getAppVersionCode());     // app的版本号，ex:301
        String sdkVersionName = "3.2.11";
        String sdkVersionCode = String.valueOf(2493);
        String sdkCommonName = "1.3.2";
        String sdkCommonCode = String.valueOf(493);
        map.put("sdkVersionName", sdkVersionName);
        map.put("sdkVersionCode", sdkVersionCode);
        map.put("sdkCommonName", sdkCommonName == null ? "" : sdkCommonName);
        map.put("sdkCommonCode", sdkCommonCode == null ? "" : sdkCommonCode);
        return map;

    }

    /**
     * Looks up this app's own package through PackageManager; returns null if the package is not
     * found (a warning is logged) or if no info is returned.
     */
    public String getAppVersionName() {
        String versionName = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
        }
        return versionName;
    }

    public String getAppVersionCode() {
        String versionCode = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // The integer version code is turned into text, e.g. 301 becomes "301".
                versionCode = packageInfo.versionCode + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
        }
        return versionCode;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void startTask() {
        // The flag must be set first, because startTimer returns without scheduling while it is
        // false; a delay of 0 runs the first round at once.
        running = true;
        startTimer(0);
    }

    @Override
    public void stopTask() {
        // Cancels the pending timer. An upload already in flight still calls startTimer when it
        // finishes, but no next round is scheduled until startTask runs again.
        running = false;
        timer.cancel(timerId);
    }

    @Override
    public void destroy() {
        // Only stops the timer; the listener, strategy and adapted chunk count are kept.
        stopTask();
    }

    /**
     * 将用户积累的数据放到一个列表中，长度由mUnitCount和sUploadCountPerUnit决定
     * 并发调用网络请求上传
     */
    private void queryAndUpload() {
        // This count is used only to decide whether to vacuum.
        long count = DatabaseManager.getInstance().getDataDAO().getCount();
        long lastVacuumTime = VivaLINKMMKV.defaultMMKV().getLong(mmkv_key_lastVacuumTime, -1);
        long currentTime = System.currentTimeMillis();
        // A vacuum runs only when the table is empty and more than 43,200,000 ms (twelve hours)
        // have passed since the last one. For example, a last vacuum at time T and an empty table
        // at T+13h trigger it. That round then uploads nothing and retries after the long delay.
        if (count == 0 && currentTime - lastVacuumTime > 43200000L) { // 半天戳一次
            LogUtils.i("start to vacuum data");
            DatabaseManager.getInstance().vacuum();
            VivaLINKMMKV.defaultMMKV().putLong(mmkv_key_lastVacuumTime, currentTime);
            startTimer(sUploadFrequencyLong);
            return;
        }

        // 如果开关关闭了数据上传，就不去查数据
        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            // Rechecking after the long delay means turning the switch back on takes effect within
            // about ten seconds.
            startTimer(sUploadFrequencyLong);
            return;
        }

        // Oldest rows first, limited to mUnitCount × 150; e.g. mUnitCount 4 reads at most 600
        // rows.
        List<VitalData> data = DatabaseManager.getInstance().getDataDAO().queryOldestAll(mUnitCount * sUploadCountPerUnit);
        if (ListUtils.isEmpty(data)) {
            startTimer(sUploadFrequencyLong);
            return;
        }

        // Kept for onNext, which compares the number of accepted rows against it to decide whether
        // the round fully succeeded.
        final int tempSize = data.size();
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        // Without a project id there is nowhere to send the data, so the round is skipped and
        // retried later.
        if(projectId ==null){
            startTimer(sUploadFrequencyLong);
            return;
        }
        // Used only in the debug log below.
        long totalCount = DatabaseManager.getInstance().getDataDAO().getCount();
        // Chunks of sUploadCountPerUnit rows; each chunk's position in this list becomes its
        // Response index in the error log.
        List<List<VitalData>> splice = ArrayUtils.spliceArrays(data, sUploadCountPerUnit);
        LogUtils.d(TAG, "splice.size = " + splice.size() + ", query.size = " + data.size() + ", totalCount = " + totalCount);
        SubjectUploader.getInstance().startTask();
        List<Observable<Response>> observableList = new ArrayList<>();
        // Each chunk Observable subscribes on the io scheduler, so the chunk requests run
        // concurrently.
        for (int i = 0; i < splice.size(); i++) {
            Observable<Response> task = createUploadObservable(projectId, i, splice.get(i));
            observableList.add(task);
        }
        // zip waits for one Response from every chunk. Each chunk turns its own errors into a
        // Response through onErrorReturn, so one failed chunk does not fail the zip, and apply
        // sees every outcome in chunk order.
        Observable.zip(observableList, new Function<Object[], List<VitalData>>() {
            @Override
            public List<VitalData> apply(Object[] o) throws Exception {
                boolean hasExpired = false;
                List<VitalData> result = new ArrayList<>();
                StringBuilder detailMsg = new StringBuilder();
                // Groups chunk indexes by error message, so identical failures log once; e.g.
                // chunks 1 and 3 failing with the same message give "{ task index = [1,3], error
                // msg: ... }".
                Map<String, List<Integer>> indexMap = new HashMap<>();
                for (Object obj : o) {
                    Response r = (Response) obj;
                    if (r.code == Code.SUCCESS) {
                        result.addAll(r.data);
                    } else {
                        combineErrorMessage(indexMap, r.index, r.e);
                    }

                    // Any chunk that ends with code 401 turns the whole round into an error so
                    // that onError refreshes the token. Rows from chunks that succeeded in the
                    // same round are already deleted by then, so the listener is told about them
                    // before the error is thrown.
                    if (r.code == 401) {
                        hasExpired = true;
                    }
                }
                if (hasExpired) {
                    if (result.size() > 0) {
                        notifyDataUpload(result);
                    }
                    // This is how a round reaches onError's token-refresh branch.
                    throw new BleException(401, "token expired");
                }
                Set<Map.Entry<String, List<Integer>>> entries = indexMap.entrySet();
                for (Map.Entry<String, List<Integer>> entry : entries) {
                    detailMsg.append("{ task index = ").append(GSON.toJson(entry.getValue())).append(", error msg: ").append(entry.getKey()).append(" }, ");
                }
                // Logs only when at least one chunk failed.
                if (!StringUtils.isEmpty(detailMsg.toString())) {
                    LogUtils.w(TAG, detailMsg.toString());
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<List<VitalData>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<VitalData> result) {
                // The listener hears only about rows that were accepted and already deleted.
                if (result.size() > 0) {
                    String str = getListTimeString(result);
                    LogUtils.d(TAG, str);
                    notifyDataUpload(result);
                }

                // When every queried row was accepted, the chunk count doubles (capped at 8) and
                // the next round runs after 5 s. Otherwise it halves (floor of 1) and waits 10 s.
                // For example, 4 becomes 8 after full success and 2 after a partial one, while 1
                // stays 1.
                if (result.size() >= tempSize) {
                    mUnitCount = Math.min(mUnitCount * 2, sUnitCountMax);
                    startTimer(sUploadFrequencyShort);
                } else {
                    mUnitCount = Math.max(1, mUnitCount / 2);
                    startTimer(sUploadFrequencyLong);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, "upload error:" + e.getMessage());
                // Chunk errors are already turned into Responses, so the BleException arriving
                // here is the one thrown for a 401. The token refresh is followed by a short retry
                // on success and a long one on failure.
                if (e instanceof BleException) {
                    refreshToken(new Callback() {

                        @Override
                        public void onComplete(Map<String, Object> successData) {
                            startTimer(sUploadFrequencyShort);
                        }

                        @Override
                        public void onError(int code, String errorMsg) {
                            startTimer(sUploadFrequencyLong);
                        }
                    }, true);
                } else {
                    // Any other error, such as an exception inside the zip function, just waits
                    // the long delay.
                    startTimer(sUploadFrequencyLong);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Groups rows by device name and lists their times. For example, rows for device A at times 10
     * and 20 give "upload finish, data size = 2, [A{10,20}]", and an empty list gives "...[]".
     * Group order follows HashMap iteration.
     */
    public String getListTimeString(List<VitalData> result) {
        StringBuilder builder = new StringBuilder("upload finish, data size = " + result.size() + ", ");
        builder.append("[");
        Map<String, List<VitalData>> map = new HashMap<>();
        for (int i = 0; i < result.size(); i++) {
            VitalData d = result.get(i);
            String name = d.getDeviceName();
            List<VitalData> list = map.get(name);
            if (list == null) {
                list = new ArrayList<>();
                map.put(name, list);
            }
            list.add(d);
        }
        Set<Map.Entry<String, List<VitalData>>> entry = map.entrySet();
        for (Map.Entry<String, List<VitalData>> entry1 : entry) {
            builder.append(entry1.getKey()).append("{");
            List<VitalData> list = entry1.getValue();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getTime());
                if (i != list.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append("}, ");
        }
        String str = builder.toString().trim();
        // trim leaves a trailing comma after the last group; it is cut off unless the list was
        // empty, in which case the string still ends at the bracket.
        if (!str.endsWith("[")) {
            str = str.substring(0, str.length() - 1);
        }
        return str + "]";
    }

    /**
     * Does nothing after stopTask; otherwise it replaces any pending timer with one that runs
     * queryAndUpload once after the given delay. Every early return and every outcome of a round's
     * zip calls this again, which is what chains the rounds.
     */
    private void startTimer(long millions) {
        if (!running) {
            return;
        }
        timer.cancel(timerId);
        timerId = timer.timer(millions, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                queryAndUpload();
            }
        });
    }

    /**
     * Accepts an Integer or a numeric String; e.g. "85" gives 85. A missing value, another type or
     * an unparseable string gives -1.
     */
    public Integer getBattery(VitalData data) {
        Object tempObj = data.getData(DataType.DataKey.battery);
        int result = -1;
        try {
            if (tempObj instanceof Integer) {
                result = (Integer) tempObj;
            } else if (tempObj instanceof String) {
                result = Integer.parseInt((String) tempObj);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Picks an event type name and formatter for each row by device model. Rows are changed in
     * place (battery normalised, waveform possibly removed) before the formatter reads them. The
     * same row objects are later used for deletion and listener notification.
     */
    private List<EventData> createEventDataList(List<VitalData> data) {
        List<EventData> result = new ArrayList<>();
        EventData eventData;
        for (int i = 0; i < data.size(); i++) {
            VitalData d = data.get(i);
            if (d.getDeviceModel() == DeviceModel.VV200) {
                int battery = getBattery(d);
                // Flash rows report battery -1; live rows report the parsed value.
                d.putData(DataType.DataKey.battery, d.isFlash() ? -1 : battery);
                eventData = new EventData("TemperatureRaw", d.deviceName, new DataJsonConverter.DataFormatedNetTemp(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.AOJ_TEMP) {
                eventData = new EventData("TemperatureRaw", d.deviceName, new DataJsonConverter.DataFormatedNetAOJTemp(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.SpiroLink) {
                eventData = new EventData("SPIRRaw", d.deviceName, new DataJsonConverter.DataFormatedNetSpiroLink(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.AOJ_O2) {
                eventData = new EventData("SpO2Raw", d.deviceName, new DataJsonConverter.DataFormatedNetC208S(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
                eventData.setCurOxiThr((Integer) d.getData(AOJConstants.DataKeys.CurOxiThr));
                eventData.setHRHighThr((Integer) d.getData(AOJConstants.DataKeys.HRHighThr));
                eventData.setHRLowThr((Integer) d.getData(AOJConstants.DataKeys.HRLowThr));
            } else if (d.getDeviceModel() == DeviceModel.AOJ_BP) {
                eventData = new EventData("BPRaw", d.deviceName, new DataJsonConverter.DataFormatedNetBleSigBPRaw(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.BP5S) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, d.isFlash() ? -1 : battery);
                eventData = new EventData("BPRaw", d.deviceName, new DataJsonConverter.DataFormatedNetBPRaw(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.BleSig_BP) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, battery);
                eventData = new EventData("BPRaw", d.deviceName, new DataJsonConverter.DataFormatedNetBleSigBPRaw(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.Checkme_O2) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, d.isFlash() ? -1 : battery);
                // Must run before the formatter is built so that a disabled pulse wave is not
                // sent.
                handlePulseWaveFiledForSpO2Raw(d);
                if (d.isFlash()) {
                    eventData = new EventData("SpO2Raw", d.deviceName, new DataJsonConverter.DataFormatedNetSpO2Flash(d), d.time);
                } else {
                    eventData = new EventData("SpO2Raw", d.deviceName, new DataJsonConverter.DataFormatedNetSpO2(d), d.time);
                }
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.MightySat) {
                handlePulseWaveFiledForSpO2Raw(d);
                eventData = new EventData("SpO2Raw", d.deviceName, new DataJsonConverter.DataFormatedNetSpO2(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.ChoiceMMed_C208S) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, d.isFlash() ? -1 : battery);
                handlePulseWaveFiledForSpO2Raw(d);
                eventData = new EventData("SpO2Raw", d.deviceName, new DataJsonConverter.DataFormatedNetC208S(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.BleSig_Glucose) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, battery);
                eventData = new EventData("GlucoseRaw", d.deviceName, new DataJsonConverter.DataFormatNetBleSigGlucoseRaw(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else if (d.getDeviceModel() == DeviceModel.HS2S) {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, battery);
                eventData = new EventData("WeightScaleRaw", d.deviceName, new DataJsonConverter.DataFormatNetWeightScaleRaw(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
            } else {
                int battery = getBattery(d);
                d.putData(DataType.DataKey.battery, battery);
                eventData = new EventData("EcgRaw", d.deviceName, new DataJsonConverter.DataFormatedNetECG(d), d.time);
                eventData.setCollectTime((Long) d.getData(DataType.DataKey.receiveTime));
                eventData.setSensorBlocks((Long) d.getExtras().get(DataType.DataKey.sensorBlocks));
            }
            // Empty or missing device info is sent as an empty JSON object "{}".
            String patchMessage = (String) d.getData(DataType.DataKey.deviceInfo);
            if (StringUtils.isEmpty(patchMessage)) {
                patchMessage = "{}";
            }
            eventData.setPatchMessage(patchMessage);
            result.add(eventData);
        }
        return result;
    }

    /**
     * Converts the chunk to events and reads the token when called, not when subscribed. An
     * accepted response deletes the rows and emits a success Response, while a rejection raises a
     * BleException with the server code. onErrorReturn turns any failure, network or rejection,
     * into a Response carrying the error.
     */
    private Observable<Response> createUploadObservable(String projectId, int index, List<VitalData> data) {
        WrapperData<List<EventData>> wrapperData = new WrapperData<>();
        wrapperData.obj = createEventDataList(data);
        wrapperData.src = data;

        String tokenString = UploaderManager.getToken();
        return repository.dataEvent(tokenString, projectId, (List) wrapperData.obj).map(new Function<JsonObject, WrapperData<JsonObject>>() {
            @Override
            public WrapperData<JsonObject> apply(JsonObject response) throws Exception {
                WrapperData<JsonObject> wrapped = new WrapperData<>();
                // Pairs the server reply with the original rows so the accepted rows can be
                // deleted.
                wrapped.src = wrapperData.src;
                wrapped.obj = response;
                return wrapped;
            }
        }).flatMap(new Function<WrapperData<JsonObject>, Observable<Response>>() {
            @Override
            public Observable<Response> apply(WrapperData<JsonObject> wrapped) throws Exception {
                final JsonObject entity = wrapped.obj;
                final List<VitalData> uploadedData = wrapped.src;
                return Observable.create(em -> {
                    int code = entity.get("code").getAsInt();
                    // Success is either a code of 200 or the phrase appearing anywhere in the
                    // reply text. Deletion happens here, before emitting, so accepted rows are
                    // gone before the listener is notified.
                    if (entity.toString().contains("Batch ingestion done") || code == 200) {
                        VitalData[] arr = new VitalData[uploadedData.size()];
                        uploadedData.toArray(arr);
                        DatabaseManager.getInstance().getDataDAO().delete(arr);
                        em.onNext(new Response(index, uploadedData));
                        em.onComplete();
                    } else {
                        // The server code travels into Response.code; a 401 here is what the zip
                        // treats as an expired token.
                        em.onError(new BleException(code, "ingestion error: " + entity.toString()));
                    }
                });
            }
        }).onErrorReturn(new Function<Throwable, Response>() {
            @Override
            public Response apply(Throwable throwable) throws Exception {
                return new Response(index, throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * When pulse wave is disabled, the waveform is stripped from the row before formatting.
     */
    private void handlePulseWaveFiledForSpO2Raw(VitalData d) {
        // 未开启脉搏波时移除波形数据
        if (!DeviceSetup.getInstance().isPulsewaveEnable()) {
            d.removeData(CheckmeO2Constants.DataKeys.waveform);
        }
    }

    /**
     * Aggregates per device ID: latest time, rows uploaded this round, and rows still stored for
     * that device (queried once per device, after deletion). For example, rows [dev1 t=5, dev1
     * t=9, dev2 t=3] give dev1 time 9 with count 2 and dev2 time 3 with count 1.
     * onTotalDataCountChange(3, total) is called once, then both onUpload overloads are called for
     * each device.
     */
    private void notifyDataUpload(List<VitalData> uploadList) {
        if (listener == null) {
            return;
        }
        Map<String, UploaderInfoBean> cacheMap = new HashMap<>();
        for (VitalData d : uploadList) {
            UploaderInfoBean infoBean = cacheMap.get(d.getDeviceID());
            if (infoBean == null) {
                infoBean = new UploaderInfoBean();
                infoBean.deviceId = d.getDeviceID();
                infoBean.time = d.time;
                infoBean.remainderCount = DatabaseManager.getInstance().getDataDAO().getCount(d.getDeviceID());
                cacheMap.put(d.getDeviceID(), infoBean);
            }
            if (infoBean.time < d.time) {
                infoBean.time = d.time;
            }
            infoBean.uploadedCountThisTime++;
        }
        long totalCount = DatabaseManager.getInstance().getDataDAO().getCount();
        listener.onTotalDataCountChange(uploadList.size(), totalCount);
        Set<Map.Entry<String, UploaderInfoBean>> result = cacheMap.entrySet();
        for (Map.Entry<String, UploaderInfoBean> r : result) {
            UploaderInfoBean info = r.getValue();
            listener.onUpload(info.deviceId, info.time); // 兼容处理
            listener.onUpload(info.deviceId, info.time, info.uploadedCountThisTime, info.remainderCount);
        }
    }

    /**
     * Appends the chunk index to the list stored under the error message, creating the list on
     * first use.
     */
    private void combineErrorMessage(Map<String, List<Integer>> indexMap, int index, Throwable e) {
        List<Integer> list = indexMap.get(e.getMessage());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(index);
        indexMap.put(e.getMessage(), list);
    }

    /**
     * Requires init first so the fixed map exists; projectId and subjectId come from the client
     * extras and may be null.
     */
    public Map<String, Object> getCustomData(String driverVersionString) {
        Map<String, Object> data = new HashMap<>();
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        String subjectId = (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
        data.put("projectId", projectId);
        data.put("subjectId", subjectId);
        data.putAll(solidCustomDataItemMap);
        return data;
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    public UploaderStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    /**
     * Holder idiom: the instance is created when getInstance is first called.
     */
    private static class SingletonHolder {
        private static final DataUploader INSTANCE = new DataUploader();

        static DataUploader getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Pairs a payload with the source rows it was built from.
     */
    private static class WrapperData<T> {
        public T obj;
        public List<VitalData> src;
    }

    /**
     * Per-device totals built in notifyDataUpload.
     */
    static class UploaderInfoBean {
        public String deviceId;
        public long time;
        public long uploadedCountThisTime;
        public long remainderCount;
    }

    /**
     * ERROR marks failures that are not a BleException; a BleException failure takes its own code.
     */
    public static class Code {
        public static int SUCCESS = 0;
        public static int ERROR = -1;
    }

    /**
     * One per chunk; data is set only on success, and e only on failure.
     */
    public static class Response {
        public int index; // 对应分片列表的index索引
        public int code;
        public Throwable e;
        public List<VitalData> data;

        public Response(int index, Throwable e) {
            this.index = index;
            // E.g. a server rejection with code 401 yields code 401, which makes the zip trigger a
            // token refresh.
            this.code = e instanceof BleException ? ((BleException) e).getCode() : Code.ERROR;
            this.e = e;
        }

        public Response(int index, List<VitalData> data) {
            this.index = index;
            this.data = data;
            this.code = Code.SUCCESS;
        }
    }

}
