/*
 * Moves stored log events from the local database to the cloud in repeated cycles driven by an
 * RxTimer. Each cycle, queryAndUpload reads up to 500 of the oldest events and splits them into
 * chunks of sUploadCountPerUnit. Each chunk becomes its own upload observable, and the observables
 * are zipped together. A chunk's rows are deleted only after the server accepts it, while failures
 * are grouped by message and logged. The next cycle starts at once after a full batch of 500 and
 * after 10 seconds otherwise, and the running flag that startTask and stopTask set decides whether
 * any cycle is scheduled at all.
 */
package com.brirotro.sdk.repository.device;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.ArrayUtils;
import com.brirotro.sdk.common.utils.ListUtils;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.IDataUploader;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.room.LogEvent;
import com.brirotro.sdk.repository.model.EventData;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.RxTimer;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import com.google.gson.JsonObject;

public class LogUploader implements IDataUploader {

    /**
     * Set to true by init and never reset in this class.
     */
    public static boolean enable;
    private static final String TAG = "LogUploader";
    /**
     * Chunk size times chunk count gives the per-cycle query limit: 100 * 5 = 500 events.
     */
    private static final int sUploadCountPerUnit = 100;//每个unit的最大数
    private static final int sUnitCount = 5;//unit数
    private static final int sUploadFrequencyShort = 0;//立刻上传信号
    private static final int sUploadFrequencyLong = 10 * 1000;//10秒间隔上传信号
    private Context mContext;
    private CloudRepository repository;
    private RxTimer timer = new RxTimer();
    /**
     * Id of the last scheduled timer, so startTimer can cancel it before scheduling the next one.
     */
    private long timerId;
    /**
     * Volatile because startTask and stopTask write it while timer callbacks and io-thread
     * subscribers read it.
     */
    private volatile boolean running;
    private UploaderStrategy uploadStrategy;
    private UploadListener listener;

    private LogUploader() {
    }


    /***
     * 上传日志
     *
     * @param token
     * @param index
     * @param aggregatedLogEvent
     */
    private Observable<Response> createUploadObservable(String token,
                                                        String projectId,
                                                        int index,
                                                        List<LogEvent> aggregatedLogEvent) {
        // Keeps the source rows beside the request payload so that, once the reply arrives,
        // exactly these rows can be deleted.
        WrapperData<List<EventData>> wrapperData = new WrapperData<>();
        wrapperData.obj = createEventDataList(aggregatedLogEvent);
        wrapperData.src = aggregatedLogEvent;
        return repository.systemEvent(token, projectId, wrapperData.obj)
                .map(json -> {
                    WrapperData<JsonObject> wrapped = new WrapperData<>();
                    wrapped.src = wrapperData.src;
                    wrapped.obj = json;
                    return wrapped;
                })
                .flatMap(data -> {
                    JsonObject obj = data.obj;
                    List<LogEvent> src = data.src;
                    return Observable.<Response>create(emitter -> {
                        // A reply counts as accepted when its text contains "Batch ingestion done"
                        // or its code is 200; for example, code 500 without that text is an error.
                        if ((!obj.toString().contains("Batch ingestion done") && obj.get("code").getAsInt() != 200)) {
                            // On 401 a token refresh is requested, but the chunk still fails
                            // whether the refresh succeeds or not, so the rows stay stored for a
                            // later cycle.
                            if (obj.get("code").getAsInt() == 401) {
                                refreshToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        Throwable error = new Throwable("ingestion error: " + obj.toString());
                                        emitter.onError(error);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        Throwable error = new Throwable("ingestion error: " + obj.toString());
                                        emitter.onError(error);
                                    }
                                }, true);
                            } else {
                                Throwable error = new Throwable("ingestion error: " + obj.toString());
                                emitter.onError(error);
                            }
                        } else {
                            // Deleting before emitting means the next queryOldestCount call will
                            // not pick these rows up again.
                            LogEvent[] events = new LogEvent[src.size()];
                            src.toArray(events);
                            DatabaseManager.getInstance().getLogEventDAO().delete(events);
                            Response response = new Response(index, src);
                            emitter.onNext(response);
                            emitter.onComplete();
                        }
                    });

                }).onErrorReturn(e -> {
                    // Turns any failure into an error Response, so one failed chunk does not cut
                    // off the zip and the other chunks' results still arrive.
                    return new Response(index, e);
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());

    }

    /**
     * 合并的错误消息
     *
     * @param errors
     * @param index
     * @param e
     */
    private void combineErrorMessage(String projectId,
                                     Map<String, List<Integer>> errors,
                                     int index, Throwable e) {
        // Groups chunk indices by error message; for example, chunks 1 and 3 failing with the same
        // message become one entry mapping to [1, 3].
        List<Integer> indices = errors.get(e.getMessage());
        if (indices == null) {
            indices = new ArrayList<>();
        }
        indices.add(index);
        errors.put(e.getMessage(), indices);
    }

    /**
     * 创建event data
     *
     * @param aggregatedLogEvent
     * @return
     */
    private List<EventData> createEventDataList(List<LogEvent> aggregatedLogEvent) {
        List<EventData> eventDataList = new ArrayList<>();
        for (int i = 0; i < aggregatedLogEvent.size(); i++) {
            LogEvent sensorEvent = aggregatedLogEvent.get(i);
            // Events without a device name get projectId + "_" + subjectId from the client's
            // builder extras, and this changes the stored LogEvent object itself.
            if (StringUtils.isEmpty(sensorEvent.deviceName)) {
                sensorEvent.deviceName = (String) VitalClient.getInstance().getBuilder().getExtra("projectId") + "_" +
                        (String) VitalClient.getInstance().getBuilder().getExtra("subjectId");
            }
            EventData data = new EventData("LogRaw", sensorEvent.deviceName, sensorEvent, sensorEvent.timestamp);
            data.setCollectTime(sensorEvent.timestamp);
            eventDataList.add(data);
        }
        return eventDataList;
    }

    public static LogUploader getInstance() {
        return SingletonHolder.getInstance();
    }


    /**
     * 查找事件并上传
     */
    private void queryAndUpload() {

        // While cloud upload is disallowed, the cycle just checks again after 10 seconds.
        if (!VitalClient.getInstance().getBuilder().isAllowUploadDataToCloud()) {
            startTimer(sUploadFrequencyLong);
            return;
        }


        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (projectId == null) {
            startTimer(sUploadFrequencyLong);
            return;
        }
        final String finalProjectId = projectId;

        int count = sUploadCountPerUnit * sUnitCount;


        // Takes the 500 oldest stored rows; an empty result ends this cycle and schedules the next
        // one after 10 seconds.
        List<LogEvent> queryEvents = DatabaseManager.getInstance().getLogEventDAO().queryOldestCount(count);
        if (ListUtils.isEmpty(queryEvents)) {
            startTimer(sUploadFrequencyLong);
            return;
        }

        // The total is used only in the debug log below.
        long totalCount = DatabaseManager.getInstance().getLogEventDAO().getCount();

        // Splits the rows by sUploadCountPerUnit, and each resulting list becomes one upload task
        // whose position in the list is its index.
        List<List<LogEvent>> eventList = ArrayUtils.spliceArrays(queryEvents, sUploadCountPerUnit);
        LogUtils.d(TAG, "splice.size = " + eventList.size() + ", query.size = " + queryEvents.size() + ", totalCount = " + totalCount);


        // A single token is fetched once and shared by every chunk in this cycle.
        String token = UploaderManager.getToken();

        List<Observable<Response>> observableList = new ArrayList<>();

        for (int i = 0; i < eventList.size(); i++) {
            Observable<Response> obs = createUploadObservable(token, finalProjectId, i, eventList.get(i));
            observableList.add(obs);
        }

        // Zip waits until every chunk observable has emitted its one Response, then combines them
        // into the list of rows that were uploaded and deleted.
        Observable.zip(observableList, new Function<Object[], List<LogEvent>>() {
            @Override
            public List<LogEvent> apply(Object[] responses) throws Exception {
                StringBuilder builder = new StringBuilder();
                List<LogEvent> allDbEventList = new ArrayList<>();
                Map<String, List<Integer>> errors = new HashMap<>();
                for (Object object : responses) {
                    Response response = (Response) object;
                    if (response.code == Code.SUCCESS) {
                        allDbEventList.addAll(response.data);
                    } else {
                        combineErrorMessage(finalProjectId, errors, response.index, response.e);
                    }
                }
                for (Map.Entry<String, List<Integer>> entry : errors.entrySet()) {
                    builder.append("{ task index = ")
                            .append(GSON.toJson(entry.getValue()))
                            .append(", error msg: ")
                            .append(entry.getKey())
                            .append(" }, ");
                }
                if (!StringUtils.isEmpty(builder.toString())) {
                    LogUtils.w(TAG, builder.toString());
                }
                return allDbEventList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<List<LogEvent>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<LogEvent> list) {
                        if (list.size() > 0) {
                            LogUtils.d(TAG, "upload log event finish: " + list.size());
                        }
                        // A full 500 uploaded means more rows may be waiting, so the next cycle
                        // runs at once; 320 uploaded, or any chunk failing, means waiting 10000
                        // ms.
                        long timeOffset = list.size() >= count ? sUploadFrequencyShort : sUploadFrequencyLong;
                        startTimer(timeOffset);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "upload error:" + e.getMessage());
                        // Any error reaching the subscriber still schedules the next cycle, so the
                        // loop keeps running.
                        startTimer(sUploadFrequencyLong);
                    }

                    @Override
                    public void onComplete() {
                        //NO OP
                    }
                });
    }


    /**
     * Does nothing once stopTask has cleared running; otherwise it cancels any pending timer first
     * so that only one cycle is queued.
     */
    private void startTimer(long time) {
        if (!running) {
            return;
        }
        timer.cancel(timerId);
        timerId = timer.timer(time, new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                queryAndUpload();

            }
        });
    }


    @Override
    public void destroy() {
        stopTask();
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    public UploaderStrategy getUploadStrategy() {
        return uploadStrategy;
    }

    @Override
    public void init(Context context, UploaderStrategy strategy) {
        mContext = context;
        uploadStrategy = strategy;
        repository = CloudRepository.getInstance();
        enable = true;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void startTask() {
        // The flag must be set before startTimer, which returns early while running is false.
        running = true;
        startTimer(sUploadFrequencyShort);
    }

    @Override
    public void stopTask() {
        // Cancels the pending timer. A cycle already in flight still finishes, but schedules no
        // next run until startTask runs again.
        running = false;
        timer.cancel(timerId);
    }

    /**
     * One chunk's outcome: code is SUCCESS with data holding the deleted rows, or ERROR with e
     * holding the cause; index is the chunk's position.
     */
    public static class Response {
        public int index;
        public int code;

        public Throwable e;
        public List<LogEvent> data;

        public Response(int index, Throwable e) {
            this.index = index;
            this.code = Code.ERROR;
            this.e = e;
        }

        public Response(int index, List<LogEvent> data) {
            this.index = index;
            this.data = data;
            this.code = Code.SUCCESS;
        }
    }

    /**
     * Result codes compared with == in the zip function: SUCCESS is 0, ERROR is -1.
     */
    public static class Code {
        public static int SUCCESS = 0;
        public static int ERROR = -1;
    }


    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LogUploader INSTANCE = new LogUploader();

        static LogUploader getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Carries a value together with the LogEvent rows it belongs to as the value moves through the
     * Rx chain.
     */
    private static class WrapperData<T> {
        public T obj;
        public List<LogEvent> src;
    }
}
