/*
 * Validates subject IDs, registers subjects, sends device connect events and uploads subject
 * events to the cloud, and keeps the current project and subject IDs as VitalClient extras. Each
 * networked public method fetches a token through UploaderManager and hands it to one of four
 * request methods, each of which maps the reply's code field onto the caller's callback. All four
 * request methods share retriedRegisterCallbacks, so a resend started by any of them is recognised
 * by the same check. The varargs eventUpload and the callback-less bindDevice send nothing: the
 * first saves events to the local database, the second only stores extras.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DelegateCallback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.config.DeviceSetup;
import com.brirotro.sdk.log.EventLogger;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.disk.SensorEventCache;
import com.brirotro.sdk.repository.remote.UploaderManager;
import com.brirotro.sdk.utils.GSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

/**
 * Entry points for subject registration, device binding and event upload. Each networked call
 * first obtains a token, sends the request on the background scheduler and reports back on the
 * callback thread. A reply with code 401 fetches a token again, with the flag true instead of
 * false, and resends the same request once.
 */
public class SubjectManager implements ISubjectManager {

    /**
     * Pattern.matches tests the whole subject ID against this. The * quantifier lets an empty
     * string pass, so register rejects blank IDs before it gets here.
     */
    String patter = "^[\u4e00-\u9fa50-9a-zA-Z-_]*$";

    /**
     * Singleton shared by every request method; each of its calls returns an observable that is
     * subscribed here.
     */
    CloudRepository repository = CloudRepository.getInstance();

    /**
     * Holds only the wrapper callbacks made by retryCallback, never a caller's own callback, so
     * each top-level request gets at most one resend. Weak keys let a wrapper leave the set once
     * nothing else refers to it, and the synchronized view guards add and contains.
     */
    private final Set<Callback> retriedRegisterCallbacks = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Callback, Boolean>()));

    @Override
    public void register(String projectId, String subjectId, final Callback callback) {
        // projectId must be non-null because trim runs before any check; the trimmed value is the
        // one stored and sent.
        final String theProjectId = projectId.trim();
        // Checks run in order blank, length, pattern. Each failure reports 4201 and returns before
        // any extra is stored or a token is fetched.
        if (StringUtils.isBlank(subjectId)) {
            callback.onError(4201, "subject id should not be empty");
            return;
        } else if (subjectId.length() > 100) {
            callback.onError(4201, "Please input Subject ID less than 100 characters");
            return;
        } else {
            boolean regex = Pattern.matches(patter, subjectId);
            if (!regex) {
                callback.onError(4201, "wrong subject id format, characters should be in range [0-9a-zA-Z-_]");
                return;
            }
        }
        final String theSubjectId = subjectId;
        // The IDs are stored before the server has accepted them, and stored again on a 200 reply
        // in realRegisterSubject.
        VitalClient.getInstance().putExtra("projectId", theProjectId.trim());
        VitalClient.getInstance().putExtra("subjectId", theSubjectId);
        // If the token fetch fails, the caller gets the token service's own code and message and
        // no request is sent.
        UploaderManager.getInstance().getToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String token = (String) data.get("token");
                realRegisterSubject(token, theProjectId, theSubjectId, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, false);
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time) {
        // Only trims projectId, checks the length and stores the two IDs as extras. No request is
        // sent, and a too-long ID is only logged because there is no callback to tell.
        projectId = projectId.trim();
        if (subjectId.length() > 100) {
            LogUtils.e("Please input Subject ID less than 100 characters");
            return;
        }
        VitalClient.getInstance().putExtra("projectId", projectId);
        VitalClient.getInstance().putExtra("subjectId", subjectId);
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time, final Callback callback) {
        final String theProjectId = projectId;
        final String theSubjectId = subjectId;
        final String theSensorId = sensorId;
        final long theConnectTime = time;
        UploaderManager.getInstance().getToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String token = (String) data.get("token");
                // Builds a single manual Connect event at the given time; realSensorEvent sends it
                // and, on success, caches it under its sensor ID.
                List<CloudEvent> cloudEventList = new ArrayList<>();
                CloudEvent cloudEvent = new CloudEvent();
                cloudEvent.setSensorId(theSensorId);
                cloudEvent.setSubjectId(theSubjectId);
                cloudEvent.setSubtype("Connect");
                cloudEvent.setManual(1);
                cloudEvent.setTimezone();
                cloudEvent.setTimezoneName();
                cloudEvent.setRecordTime(theConnectTime);
                cloudEventList.add(cloudEvent);
                // projectId is passed here untrimmed, unlike in register and the other bindDevice
                // overload.
                SubjectManager.this.realSensorEvent(token, theProjectId, cloudEventList, new Callback() {
                    @Override
                    public void onComplete(Map<String, Object> data) {
                        // Extras change only after a successful send and only after the caller's
                        // onComplete returns, so that onComplete still reads the earlier IDs from
                        // VitalClient.
                        callback.onComplete(data);
                        VitalClient.getInstance().putExtra("projectId", theProjectId);
                        VitalClient.getInstance().putExtra("subjectId", theSubjectId);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onStart() {
                        // onStart arrives from realSensorEvent's onSubscribe, before any reply.
                        callback.onStart();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, false);
    }

    @Override
    public void eventUpload(String projectId, final List<CloudEvent> cloudEvents, final Callback callback) {
        final String theProjectId = projectId;
        // Unlike the varargs overload, this sends the events at once through realUserEvent, where
        // server failures come back as 4204.
        UploaderManager.getInstance().getToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String token = (String) data.get("token");
                realUserEvent(token, theProjectId, cloudEvents, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        }, false);
    }

    @Override
    public void eventUpload(String projectId, CloudEvent... events) {
        // Saves the events to the local database only; no token is fetched and nothing is sent
        // from here.
        DatabaseManager.postCloudEventSave(events);
    }

    /**
     * Unlike the other three request methods, onSubscribe is empty here, so the caller never
     * receives onStart.
     */
    private void realRegisterSubject(String token, String projectId, String subjectId, final Callback callback) {
        repository.registerSubject(token, projectId, subjectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable s) {

                    }

                    @Override
                    public void onNext(JsonObject response) {
                        try {
                            // A reply without code or message makes get return null, and the getAs
                            // call then throws NullPointerException, which the catch turns into
                            // 4201.
                            int code = response.get("code").getAsInt();
                            String message = response.get("message").getAsString();
                            // A 401 triggers one token fetch and a resend with the same
                            // arguments; a 401 on that resend is reported to the callback.
                            if (code == 401 && retriedRegisterCallbacks.contains(callback)) {
                                callback.onError(code, message);
                            } else if (code == 401) {
                                // The resend reuses the same projectId and subjectId and carries
                                // the wrapper instead of the caller's callback.
                                final Callback retryCallback = retryCallback(callback);
                                UploaderManager.getInstance().getToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        String token = (String) data.get("token");
                                        realRegisterSubject(token, projectId, subjectId, retryCallback);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        // If the second token fetch fails, the caller gets the
                                        // token service's code directly and no resend happens.
                                        callback.onError(errorCode, errorMessage);
                                    }
                                }, true);
                            } else if (code == 200) {
                                // data stays null when the reply has no data field; onComplete
                                // then receives null instead of a map.
                                JsonObject data = null;
                                if (response.has("data")) {
                                    data = response.get("data").getAsJsonObject();
                                }
                                EventLogger.logEvent(null, "registerSubject", GSON.toJson(response));
                                VitalClient.getInstance().putExtra("projectId", projectId.trim());
                                VitalClient.getInstance().putExtra("subjectId", subjectId);
                                // Settings are applied to DeviceSetup before onComplete runs, so
                                // the caller already sees them in effect there. Without a settings
                                // object DeviceSetup is left untouched.
                                if (data != null && data.has("settings")) {
                                    JsonObject json = data.get("settings").getAsJsonObject();
                                    JsonElement eeAlgorithmJson = json.get(DataType.DataKey.EEAlgo);
                                    // The flag is on only when the key exists with the value 1; a
                                    // missing key or 0 gives false. A value that is not a number
                                    // throws in getAsInt and ends as a 4201 parse error.
                                    boolean enableEAlgorithm = eeAlgorithmJson != null && eeAlgorithmJson.getAsInt() == 1;
                                    DeviceSetup.getInstance().setEteResultEnable(null, enableEAlgorithm);
                                    JsonElement spo2Json = json.get("spo2");
                                    // Pulse wave is on only when spo2 exists, holds the
                                    // pulsewaveEnable key, and that key's value is 1. For example,
                                    // spo2 with the key set to 1 gives true, while an empty spo2
                                    // or no spo2 gives false, and setPulsewaveEnable(false) is
                                    // still called.
                                    boolean enablePulseWave = json.get("spo2") == null || !spo2Json.getAsJsonObject().has(DataType.DataKey.pulsewaveEnable) ||
                                            spo2Json.getAsJsonObject().get(DataType.DataKey.pulsewaveEnable).getAsInt() != 1 ? false : true;
                                    DeviceSetup.getInstance().setPulsewaveEnable(enablePulseWave);
                                }
                                callback.onComplete(data != null ? GSON.toMap(data) : null);
                            } else {
                                // Codes other than 200 and 401 reach the caller unchanged with the
                                // server message, whereas the event request methods replace them.
                                callback.onError(code, message);
                            }
                        } catch (Exception ex) {
                            LogUtils.e("register error: " + ex.getMessage());
                            callback.onError(4201, "register response parse exception: " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.e("register error: " + t.getMessage());
                        // Transport failures also report 4201 here, while the event request
                        // methods use 4202 or 4204.
                        callback.onError(4201, "register onError: " + t.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Wraps the callback of a request resent after a 401, so a 401 on the resend is reported
     * instead of fetching a token again.
     */
    private Callback retryCallback(final Callback callback) {
        // A new wrapper for each resend marks only that resend, so the caller's own callback stays
        // unmarked and can be reused for later requests.
        final Callback retryCallback = new DelegateCallback(callback);
        retriedRegisterCallbacks.add(retryCallback);
        return retryCallback;
    }

    /**
     * Sends one ConnectEvent. Unlike realSensorEvent it logs nothing to EventLogger and caches
     * nothing, and onStart fires on subscription, before the reply.
     */
    protected void realConnectEvent(String token, String projectId, final ConnectEvent event, final Callback callback) {
        repository.connectEvent(token, projectId, event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable subscriptionHandle) {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(JsonObject data) {
                        try {
                            int code = data.get("code").getAsInt();
                            String message = data.get("message").getAsString();
                            // The data field may be absent; on 200 the caller then receives null.
                            JsonObject jsonObject = null;
                            if (data.has("data")) {
                                jsonObject = data.get("data").getAsJsonObject();
                            }
                            if (code == 200) {
                                callback.onComplete(jsonObject != null ? GSON.toMap(jsonObject) : null);
                            } else if (code == 401 && !retriedRegisterCallbacks.contains(callback)) {
                                // The conditions run in a different order than in register: 200 is
                                // checked first, and a 401 whose callback is already in the set
                                // falls through to the else branch.
                                final Callback retryCallback = retryCallback(callback);
                                UploaderManager.getInstance().getToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        String token = (String) data.get("token");
                                        realConnectEvent(token, projectId, event, retryCallback);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        // A failed second token fetch reaches the caller with the
                                        // token service's code, ending the request.
                                        callback.onError(errorCode, errorMessage);
                                    }
                                }, true);
                            } else {
                                // Server codes other than 200, and a 401 on the resend, are
                                // replaced by 4201; only the message is passed on.
                                callback.onError(4201, message);
                                LogUtils.e("bind error: " + message);
                            }
                        } catch (Exception e) {
                            LogUtils.e("bind error       : " + e.getMessage());
                            // Parse failures report 4201, while transport failures in onError
                            // below report 4202.
                            callback.onError(4201, "register response parse exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e("bind error: " + throwable.getMessage());
                        callback.onError(4202, "bind error: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sorts events in place, so the caller's list order changes and a resend after a 401 sends the
     * sorted list. events must be non-empty, because the last-element lookup throws
     * IndexOutOfBoundsException on an empty list before any request is made.
     */
    protected void realSensorEvent(String token, String projectId, final List<CloudEvent> events, final Callback callback) {
        //重新排序
        Collections.sort(events, (o1, o2) -> {
            // Each event's sort key is its time value, else its recordTime, else the current time.
            // Example: events with time 300, with recordTime 100 only, and with neither sort as
            // 100, 300, then the one keyed to now.
            long t1 = o1.getValue("time") == null ? (o1.getValue("recordTime") == null ? System.currentTimeMillis() : (long) (o1.getValue("recordTime"))) : (long) (o1.getValue("time"));
            long t2 = o2.getValue("time") == null ? (o2.getValue("recordTime") == null ? System.currentTimeMillis() : (long) (o2.getValue("recordTime"))) : (long) (o2.getValue("time"));
            return Long.compare(t1, t2);

        });
        //永远是大的就是最后一个
        final CloudEvent cacheEvent = events.get(events.size() - 1);
        repository.sensorEvent(token, projectId, events)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable subscriptionHandle) {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(JsonObject data) {
                        try {
                            int code = data.get("code").getAsInt();
                            String message = data.get("message").getAsString();
                            JsonObject jsonObject = null;
                            if (data.has("data")) {
                                jsonObject = data.get("data").getAsJsonObject();
                            }
                            // The whole reply is logged under bindSubject before the code is
                            // checked, so failed replies are logged too.
                            EventLogger.logEvent(null, "bindSubject", GSON.toJson(data));
                            if (code == 200) {
                                // Caching happens only on 200, for every event in the batch, in
                                // ascending time order and before the caller's onComplete.
                                for (CloudEvent cloudEvent : events) {
                                    SensorEventCache.put(cloudEvent.getSensorId(), cloudEvent);
                                }
                                callback.onComplete(jsonObject != null ? GSON.toMap(jsonObject) : null);
                            } else if (code == 401 && !retriedRegisterCallbacks.contains(callback)) {
                                final Callback retryCallback = retryCallback(callback);
                                UploaderManager.getInstance().getToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        String token = (String) data.get("token");
                                        realSensorEvent(token, projectId, events, retryCallback);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        callback.onError(errorCode, errorMessage);
                                    }
                                }, true);
                            } else {
                                // Server codes other than 200, and a 401 on the resend, become
                                // 4201 with the server's message, as in realConnectEvent.
                                callback.onError(4201, message);
                                LogUtils.e("bind error: " + message);
                            }
                        } catch (Exception e) {
                            LogUtils.e("bind error       : " + e.getMessage());
                            callback.onError(4201, "register response parse exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e("bind error: " + throwable.getMessage());
                        // Transport failures use 4202, which keeps them apart from the server and
                        // parse failures reported as 4201.
                        callback.onError(4202, "bind error: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Handles the reply like realSensorEvent but without sorting or caching. Every failure path,
     * whether parse, server code or transport, reports 4204.
     */
    protected void realUserEvent(String token, String projectId, final List<CloudEvent> events, final Callback callback) {
        repository.userEvent(token, projectId, events)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable subscriptionHandle) {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(JsonObject data) {
                        try {
                            int code = data.get("code").getAsInt();
                            String message = data.get("message").getAsString();
                            JsonObject jsonObject = null;
                            if (data.has("data")) {
                                jsonObject = data.get("data").getAsJsonObject();
                            }
                            // Logged under subjectEvent before the code check, so failed replies
                            // are logged as well.
                            EventLogger.logEvent(null, "subjectEvent", GSON.toJson(data));
                            if (code == 200) {
                                callback.onComplete(jsonObject != null ? GSON.toMap(jsonObject) : null);
                            } else if (code == 401 && !retriedRegisterCallbacks.contains(callback)) {
                                final Callback retryCallback = retryCallback(callback);
                                UploaderManager.getInstance().getToken(new Callback() {
                                    @Override
                                    public void onComplete(Map<String, Object> data) {
                                        String token = (String) data.get("token");
                                        realUserEvent(token, projectId, events, retryCallback);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        callback.onError(errorCode, errorMessage);
                                    }
                                }, true);
                            } else {
                                callback.onError(4204, message);
                                LogUtils.e("eventUpload error: " + message);
                            }
                        } catch (Exception e) {
                            LogUtils.e("eventUpload error: " + e.getMessage());
                            callback.onError(4204, "eventUpload exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e("eventUpload error: " + throwable.getMessage());
                        callback.onError(4204, "eventUpload error: " + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
