/*
 * Collects real-time samples into batches and posts each batch to the cloud event endpoint. A
 * sample passes through addRTSData into a shared cache, and every fifth sample hands a five-item
 * batch to queryAndUpload. That method checks the upload settings, the project id, the init state
 * and the token, wraps each sample as VitalData and builds one upload task. createEventDataList
 * turns each record into an EventData chosen by device model, and createUploadObservable posts the
 * list through the repository and deletes acknowledged rows from the local database. zip gathers
 * the task responses and rethrows a 401 so onError can ask for a new token.
 */
package com.brirotro.sdk.repository.device;

import android.content.Context;

import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.ble.exception.BleException;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.data.DataJsonConverter;
import com.brirotro.sdk.device.aoj.AOJConstants;
import com.brirotro.sdk.model.DeviceModel;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.IDataUploader;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.GSON;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import com.google.gson.JsonObject;

public class DataRTSUploader implements IDataUploader {

    private static final String TAG = "DataRTSUploader";

    private CloudRepository repository;
    private Context mContext;
    private UploaderStrategy uploadStrategy;
    /**
     * Volatile, so a thread calling addRTSData sees the flag that init sets, along with the
     * repository assigned before it; until then every batch is dropped.
     */
    private volatile boolean initialized;
    /**
     * Also used as the lock in addRTSData, so the add, size check, copy and clear happen as one
     * step across threads.
     */
    private List<SampleData> cache = new CopyOnWriteArrayList<>();
    /**
     * Batch size: the cache is cleared as soon as it reaches this size, so each uploaded batch
     * holds exactly five samples.
     */
    private static final int sUploadSize = 5;

    private DataRTSUploader() {
    }

    public static DataRTSUploader getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Each guard returns silently, and the caller has already cleared the cache, so a batch
     * rejected here is lost. When the token is empty, the method only requests a refresh and does
     * not upload this batch.
     */
    private void queryAndUpload(List<SampleData> data) {
        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            return;
        }
        if (!VitalClient.getInstance().getBuilder().isAllowUploadRTSDataToCloud()) {
            return;
        }
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (projectId == null) {
            return;
        }
        if (!initialized) {
            return;
        }
        if (StringUtils.isEmpty(UploaderManager.getToken())) {
            refreshToken(null, true);
            return;
        }
        // Records are wrapped one to one, so the VitalData list keeps the order and count of the
        // incoming samples.
        List<VitalData> vitalDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            vitalDataList.add(new VitalData(data.get(i)));
        }
        LogUtils.d(TAG, "rts.data.size = " + data.size());

        // There is only one task, with index 0, so zip below receives a one-element array and
        // fires once that upload finishes.
        List<Observable<DataUploader.Response>> taskList = new ArrayList<>();
        taskList.add(createUploadObservable(projectId, 0, vitalDataList));
        SubjectUploader.getInstance().startTask();
        // Successful responses add their records to the result, and failed ones are grouped by
        // error message for a single log line. A response with code 401 fails the whole result
        // with a BleException carrying 401, which is the case onError checks before refreshing the
        // token.
        Observable.zip(taskList, new Function<Object[], List<VitalData>>() {
            @Override
            public List<VitalData> apply(Object[] t) throws Exception {
                boolean isTokenExpired = false;
                StringBuilder sb = new StringBuilder();
                List<VitalData> uploadData = new ArrayList<>();
                Map<String, List<Integer>> errorMsgMap = new HashMap<>();
                for (Object item : t) {
                    DataUploader.Response res = (DataUploader.Response) item;
                    if (res.code == DataUploader.Code.SUCCESS) {
                        uploadData.addAll(res.data);
                    } else {
                        combineErrorMessage(errorMsgMap, res.index, res.e);
                    }
                    if (res.code == 401) {
                        isTokenExpired = true;
                    }
                }
                if (isTokenExpired) {
                    throw new BleException(401, "token expired");
                }
                // For example, tasks 0 and 2 failing with the message "timeout" produce "{ task
                // index = [0,2], error msg: timeout }, ".
                for (Map.Entry<String, List<Integer>> entry : errorMsgMap.entrySet()) {
                    sb.append("{ task index = ").append(GSON.toJson(entry.getValue())).append(", error msg: ").append(entry.getKey()).append(" }, ");
                }

                if (!StringUtils.isEmpty(sb.toString())) {
                    LogUtils.w(TAG, sb.toString());
                }
                return uploadData;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<List<VitalData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<VitalData> vitalData) {
                        // Only a non-empty result is logged. With one task, a failed upload
                        // returns an empty list and logs nothing here.
                        if (vitalData.size() > 0) {
                            LogUtils.d(TAG, getListTimeString(vitalData));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "upload error:" + e.getMessage());
                        // Only a 401 leads to a token refresh. Any other error is just logged, and
                        // the batch is not retried.
                        if (e instanceof BleException && ((BleException) e).getCode() == 401) {
                            refreshToken(null, true);
                        }
                    }
                });
    }

    /**
     * May be called from several threads. The upload itself runs outside the lock, so a slow
     * request never blocks new samples from entering the cache.
     */
    public void addRTSData(SampleData data) {
        List<SampleData> batch = null;
        synchronized (cache) {
            cache.add(data);
            if (cache.size() >= sUploadSize) {
                // The batch is copied and the cache cleared together under the lock, so samples
                // added later go into the next batch and do not affect the batch being sent. It
                // also means a batch skipped by one of the early returns in queryAndUpload is
                // discarded, not retried.
                batch = new ArrayList<>(cache);
                cache.clear();
            }
        }
        if (batch != null) {
            queryAndUpload(batch);
        }
    }

    /**
     * Pairs a payload with the source records, so the cloud reply stays tied to the rows that must
     * be deleted once it is accepted.
     */
    private static class WrapperData<T> {
        public T obj;
        public List<VitalData> src;
    }

    /**
     * The token is read once, when the observable is built, not when it is subscribed.
     * onErrorReturn turns any failure into a Response carrying the task index and the throwable,
     * so this source only ever emits normally and zip sees every task's outcome.
     */
    private Observable<DataUploader.Response> createUploadObservable(String projectId, int index, List<VitalData> dataList) {
        WrapperData mediaDTOWrapperData = new WrapperData<>();
        mediaDTOWrapperData.obj = createEventDataList(dataList);
        mediaDTOWrapperData.src = dataList;

        String token = UploaderManager.getToken();

        // The raw WrapperData set above holds the EventData list in obj, which is why the cast is
        // needed here.
        return repository.dataEvent(token, projectId, (List<EventData>) mediaDTOWrapperData.obj).map(new Function<JsonObject, WrapperData<JsonObject>>() {
            @Override
            public WrapperData<JsonObject> apply(JsonObject jsonObjectWrapper) throws Exception {
                WrapperData<JsonObject> mediaWrapperData = new WrapperData<>();
                mediaWrapperData.src = mediaDTOWrapperData.src;
                mediaWrapperData.obj = jsonObjectWrapper;
                return mediaWrapperData;
            }
        }).flatMap(new Function<DataRTSUploader.WrapperData<JsonObject>, Observable<DataUploader.Response>>() {
            @Override
            public Observable<DataUploader.Response> apply(WrapperData<JsonObject> listWrapperData) throws Exception {
                JsonObject obj = listWrapperData.obj;
                List<VitalData> src = listWrapperData.src;
                return Observable.create((ObservableEmitter<DataUploader.Response> emitter) -> {
                    // If the reply has no numeric "code", the call throws inside
                    // Observable.create. That error reaches onErrorReturn as a failed Response for
                    // this index.
                    int code = obj.get("code").getAsInt();
                    // the batch is accepted when the cloud acknowledges the ingestion or answers with code 200
                    if (obj.toString().contains("Batch ingestion done") || code == 200) {
                        VitalData[] vitalData = new VitalData[src.size()];
                        src.toArray(vitalData);
                        // Local rows are deleted only after the cloud accepts the batch and before
                        // success is emitted, so a rejected batch leaves the database untouched.
                        DatabaseManager.getInstance().getDataDAO().delete(vitalData);
                        emitter.onNext(new DataUploader.Response(index, src));
                        emitter.onComplete();
                    } else {
                        // The cloud's code becomes the exception code, and the whole reply is kept
                        // in the message for the log.
                        emitter.onError(new BleException(code, "ingestion error: " + obj.toString()));
                    }
                });
            }
        }).onErrorReturn(new Function<Throwable, DataUploader.Response>() {
            @Override
            public DataUploader.Response apply(Throwable throwable) throws Exception {
                return new DataUploader.Response(index, throwable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /**
     * Groups task indexes by error message, so identical failures are logged once. For example,
     * index 0 then index 2 with "timeout" gives {"timeout": [0, 2]}. A null message is a valid
     * HashMap key, so exceptions without a message are grouped together.
     */
    private void combineErrorMessage(Map<String, List<Integer>> errorMsgMap, int index, Throwable throwable) {
        List<Integer> indexList = errorMsgMap.get(throwable.getMessage());
        if (indexList == null) {
            indexList = new ArrayList<>();
        }
        indexList.add(index);
        errorMsgMap.put(throwable.getMessage(), indexList);
    }

    /**
     * Each record yields one EventData, so the output has the same length and order as the input.
     * Models not matched by any branch fall through to the EcgRaw case.
     */
    private List<EventData> createEventDataList(List<VitalData> multiRecordList) {
        List<EventData> eventDataList = new ArrayList<>();
        for (int i = 0; i < multiRecordList.size(); i++) {
            VitalData vitalData = multiRecordList.get(i);
            EventData eventData;
            // Battery is parsed from a string. For VV200, BP5S, Checkme_O2 and ChoiceMMed_C208S, a
            // flash record reports -1 instead.
            if (vitalData.getDeviceModel() == DeviceModel.VV200) {
                eventData = new EventData("TemperatureRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetTemp(vitalData), vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                int batt;
                try {
                    batt = Integer.parseInt((String) vitalData.getData(DataType.DataKey.battery));
                    // The -1 override runs only after the parse succeeds, so a flash record with
                    // an unreadable battery gets no battery at all.
                    if (vitalData.isFlash()) {
                        batt = -1;
                    }
                    eventData.setDeviceBattery(batt);
                } catch (Exception e) {
                    // no readable battery level, leave it unset
                }
            } else if (vitalData.getDeviceModel() == DeviceModel.AOJ_TEMP) {
                eventData = new EventData("TemperatureRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetAOJTemp(vitalData), vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.AOJ_O2) {
                eventData = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetC208S(vitalData), vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                // These three thresholds are unboxed from Integer, so a record missing any of them
                // throws here and the whole list fails to build.
                eventData.setCurOxiThr((Integer) vitalData.getData(AOJConstants.DataKeys.CurOxiThr));
                eventData.setHRHighThr((Integer) vitalData.getData(AOJConstants.DataKeys.HRHighThr));
                eventData.setHRLowThr((Integer) vitalData.getData(AOJConstants.DataKeys.HRLowThr));
            } else if (vitalData.getDeviceModel() == DeviceModel.AOJ_BP) {
                eventData = new EventData("BPRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetBleSigBPRaw(vitalData), vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else if (vitalData.getDeviceModel() == DeviceModel.SpiroLink) {
                eventData = new EventData("SPIRRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpiroLink(vitalData), vitalData.time);
                eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
            } else {
                if (vitalData.getDeviceModel() == DeviceModel.BP5S) {
                    eventData = new EventData("BPRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetBPRaw(vitalData), vitalData.time);
                    eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                    int batt;
                    try {
                        batt = Integer.parseInt((String) vitalData.getData(DataType.DataKey.battery));
                        if (vitalData.isFlash()) {
                            batt = -1;
                        }
                        eventData.setDeviceBattery(batt);
                    } catch (Exception e) {
                        // no readable battery level, leave it unset
                    }
                } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_BP) {
                    eventData = new EventData("BPRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetBleSigBPRaw(vitalData), vitalData.time);
                    eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                } else if (vitalData.getDeviceModel() == DeviceModel.Checkme_O2) {
                    // Flash and live Checkme_O2 records share the SpO2Raw type but use different
                    // formatters.
                    if (vitalData.isFlash()) {
                        eventData = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpO2Flash(vitalData), vitalData.time);
                    } else {
                        eventData = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpO2(vitalData), vitalData.time);
                    }
                    eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                    int batt;
                    try {
                        batt = Integer.parseInt((String) vitalData.getData(DataType.DataKey.battery));
                        if (vitalData.isFlash()) {
                            batt = -1;
                        }
                        eventData.setDeviceBattery(batt);
                    } catch (Exception e) {
                        // no readable battery level, leave it unset
                    }

                } else {
                    if (vitalData.getDeviceModel() == DeviceModel.MightySat) {
                        eventData = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetSpO2(vitalData), vitalData.time);
                        eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                    } else if (vitalData.getDeviceModel() == DeviceModel.ChoiceMMed_C208S) {
                        eventData = new EventData("SpO2Raw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetC208S(vitalData), vitalData.time);
                        eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                        int batt;
                        try {
                            batt = Integer.parseInt((String) vitalData.getData(DataType.DataKey.battery));
                            if (vitalData.isFlash()) {
                                batt = -1;
                            }
                            eventData.setDeviceBattery(batt);
                        } catch (Exception e) {
                            // no readable battery level, leave it unset
                        }
                    } else if (vitalData.getDeviceModel() == DeviceModel.BleSig_Glucose) {
                        eventData = new EventData("GlucoseRaw", vitalData.deviceName, new DataJsonConverter.DataFormatNetBleSigGlucoseRaw(vitalData), vitalData.time);
                        eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                    } else {
                        eventData = new EventData("EcgRaw", vitalData.deviceName, new DataJsonConverter.DataFormatedNetECG(vitalData), vitalData.time);
                        eventData.setCollectTime((Long) vitalData.getData(DataType.DataKey.receiveTime));
                        // The EcgRaw fallback has no flash override, so it always sends the parsed
                        // battery value when one is readable.
                        int batt;
                        try {
                            batt = Integer.parseInt((String) vitalData.getData(DataType.DataKey.battery));
                            eventData.setDeviceBattery(batt);
                        } catch (Exception e) {
                            // no readable battery level, leave it unset
                        }

                        // Sensor blocks are read from the extras map rather than through getData,
                        // and cast to Long.
                        eventData.setSensorBlocks((Long) vitalData.getExtras().get(DataType.DataKey.sensorBlocks));

                    }
                }

            }
            // The patch message is set for every model after the branch chooses the event.
            eventData.setPatchMessage((String) vitalData.getData(DataType.DataKey.deviceInfo));
            eventDataList.add(eventData);
        }
        return eventDataList;
    }

    /**
     * Groups times by device name for the log. For example, two records from device A at times 1
     * and 2 build "upload finish, data size = 2, [A{1,2}, ". Trimming leaves "[A{1,2},", the last
     * character is dropped, and "]" is added, giving "[A{1,2}]". Device order follows the HashMap
     * and is not fixed.
     */
    public String getListTimeString(List<VitalData> vitalDataList) {
        StringBuilder sb = new StringBuilder();
        sb.append("upload finish");
        sb.append(", data size = ").append(vitalDataList.size()).append(", ");
        sb.append("[");
        Map<String, List<VitalData>> map = new HashMap<>();
        for (int i = 0; i < vitalDataList.size(); i++) {
            VitalData vitalData = vitalDataList.get(i);
            List<VitalData> vitalDataList1 = map.get(vitalData.getDeviceName());
            if (vitalDataList1 == null) {
                vitalDataList1 = new ArrayList<>();
                map.put(vitalData.getDeviceName(), vitalDataList1);
            }
            vitalDataList1.add(vitalData);
        }
        for (Map.Entry<String, List<VitalData>> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("{");
            List<VitalData> deviceDataList = entry.getValue();
            for (int j = 0; j < deviceDataList.size(); j++) {
                VitalData vitalData = deviceDataList.get(j);
                sb.append(vitalData.getTime());
                if (j != deviceDataList.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("}, ");
        }
        String res = sb.toString().trim();
        // With an empty list, the trimmed text ends in "[", nothing is dropped, and the result
        // ends in "[]".
        if (!res.endsWith("[")) {
            res = res.substring(0, res.length() - 1);
        }
        res += "]";
        return res;
    }

    /**
     * Must be called before uploads, since createUploadObservable uses the repository. The flag is
     * written last, so a thread that sees it true also sees the repository and strategy.
     */
    @Override
    public void init(Context context, UploaderStrategy strategy) {
        this.mContext = context;
        this.uploadStrategy = strategy;
        repository = CloudRepository.getInstance();
        initialized = true;
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static class SingletonHolder {
        private static final DataRTSUploader INSTANCE = new DataRTSUploader();

        static DataRTSUploader getInstance() {
            return INSTANCE;
        }
    }
}
