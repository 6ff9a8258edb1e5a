/*
 * Uploads queued cloud events and cached connect events in a loop that runs on the main-thread
 * Handler. Each run reads up to 200 of the oldest cloud events. If there are none, it uploads any
 * pending connect events. Otherwise it fetches a token, sends the connect events, then the
 * "userEvent" rows, then the "sensorEvent" rows, deleting each group only after its upload
 * succeeds. Each path through uploadSubjectList posts the runnable again after 30 seconds. init
 * must run before startTask, because it creates the subjectManager used for every upload.
 */
package com.brirotro.sdk.repository.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;
import com.brirotro.sdk.open.manager.SubjectManagerInternal;
import com.brirotro.sdk.repository.CloudRepository;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.disk.ConnectEventCache;
import com.brirotro.sdk.repository.remote.UploaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubjectUploader {

    private static final String TAG = "SubjectUploader";
    private Context mContext;
    private static final int delay = 30 * 1000;
    private static final int max = 200;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private CloudRepository repository = CloudRepository.getInstance();

    private SubjectManagerInternal subjectManager;

    /**
     * Callbacks still in flight can post the runnable after destroy, and run checks this flag so
     * such late runs return without working.
     */
    private volatile boolean destroyed;

    private SubjectUploader() {

    }

    public static SubjectUploader getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private static final SubjectUploader INSTANCE = new SubjectUploader();

        static SubjectUploader getInstance() {
            return INSTANCE;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            List<CloudEvent> cloudEvents = DatabaseManager.getInstance().getCloudEventDAO().queryOldestCount(max);
            uploadSubjectList(cloudEvents);
        }
    };

    /**
     * Clears every pending message on the Handler before posting, so at most one run is queued.
     */
    private void startTimer(long delay) {
        stopTask();
        mHandler.postDelayed(runnable, delay);
    }

    private void uploadSubjectList(List<CloudEvent> cloudEvents) {
        if (cloudEvents.isEmpty()) {
            // The next run is posted before the connect-event work, so the loop continues even if
            // that work stops early.
            mHandler.postDelayed(runnable, delay);
            //handle connect event
            Set<String> cacheList = ConnectEventCache.getNotUploadedList();
            if (cacheList == null || cacheList.size() <= 0) return;
            String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
            //get token
            UploaderManager.getInstance().getToken(new Callback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    String token = (String) data.get("token");
                    startUploadConnectEvent(token, projectId);
                }

                @Override
                public void onError(int code, String msg) {
                    // Using startTimer here removes the run posted above before posting again,
                    // which avoids two queued runs.
                    startTimer(delay);
                }
            }, false);
            return;
        }
        String projectId = (String) VitalClient.getInstance().getBuilder().getExtra("projectId");
        if (projectId == null) {
            mHandler.postDelayed(runnable, delay);
            return;
        }
        List<CloudEvent> userEvents = new ArrayList<>();
        List<CloudEvent> sensorEvents = new ArrayList<>();
        for (CloudEvent event : cloudEvents) {
            // Events of any other type go into neither list, so they are neither uploaded nor
            // deleted.
            if ("userEvent".equals(event.getType())) {
                userEvents.add(event);
            } else if ("sensorEvent".equals(event.getType())) {
                sensorEvents.add(event);
            }
        }
        //get token
        UploaderManager.getInstance().getToken(new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                String token = (String) data.get("token");
                startUploadConnectEvent(token, projectId);
                // Connect events are sent alongside the cloud events, but their outcome does not
                // affect the user and sensor chain.
                startUploadUserEvents(token, projectId, userEvents, sensorEvents);
            }

            @Override
            public void onError(int code, String msg) {
                mHandler.postDelayed(runnable, delay);
            }
        }, false);
    }

    private void startUploadConnectEvent(String token, String projectId) {
        Set<String> notUploadedList = ConnectEventCache.getNotUploadedList();
        // A key leaves the not-uploaded set only when its upload succeeds; failed or missing
        // entries are tried again in a later cycle.
        if (notUploadedList == null || notUploadedList.size() == 0) return;
        for (String key : notUploadedList) {
            ConnectEvent connectEvent = ConnectEventCache.get(key);
            if (connectEvent == null) continue;
            subjectManager.realConnectEvent(token, projectId, connectEvent, new Callback() {
                @Override
                public void onComplete(Map<String, Object> data) {
                    ConnectEventCache.removeNotUploadedList(key);
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }
    }

    private void startUploadUserEvents(String token, String projectId, List<CloudEvent> userEvents, List<CloudEvent> sensorEvents) {
        if (userEvents.size() <= 0) {
            startUploadSensorEvents(token, projectId, sensorEvents);
            return;
        }
        // Sensor events go only after the user events succeed; if the user upload fails, neither
        // group is deleted and both are retried in the next cycle.
        subjectManager.realUserEvent(token, projectId, userEvents, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                CloudEvent[] deleteEvent = new CloudEvent[userEvents.size()];
                DatabaseManager.getInstance().getCloudEventDAO().delete(userEvents.toArray(deleteEvent));

                startUploadSensorEvents(token, projectId, sensorEvents);

            }

            @Override
            public void onError(int code, String msg) {
                mHandler.postDelayed(runnable, delay);
            }
        });
    }

    private void startUploadSensorEvents(String token, String projectId, List<CloudEvent> sensorEvents) {
        if (sensorEvents.size() <= 0) {
            mHandler.postDelayed(runnable, delay);
            return;
        }
        subjectManager.realSensorEvent(token, projectId, sensorEvents, new Callback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                //delete
                CloudEvent[] deleteEvent = new CloudEvent[sensorEvents.size()];
                DatabaseManager.getInstance().getCloudEventDAO().delete(sensorEvents.toArray(deleteEvent));
                mHandler.postDelayed(runnable, delay);
            }

            @Override
            public void onError(int code, String msg) {
                mHandler.postDelayed(runnable, delay);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        stopTask();
    }

    public void init(Context context) {
        mContext = context;
        subjectManager = new SubjectManagerInternal();
    }

    public void startTask() {
        destroyed = false;
        startTimer(0);
    }

    public void stopTask() {
        // Passing null removes every callback and message on this Handler, including the queued
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    static class EventGroup {
        public String projectId;
    }
}
