/*
 * Forwards every ISubjectManager call, and the three token-taking request methods, to one
 * SubjectManager it creates in its constructor. The request methods are protected in
 * SubjectManager but public here, so callers outside the package that already hold a token can
 * send connect, sensor and user events directly. Such calls skip the first token fetch but still
 * get SubjectManager's one resend after a 401.
 */
package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.cloud.CloudEvent;
import com.brirotro.sdk.model.cloud.ConnectEvent;

import java.util.List;

public class SubjectManagerInternal implements ISubjectManager {
    /**
     * Each instance owns its own SubjectManager, so retry wrappers recorded by one instance are
     * not seen by another.
     */
    SubjectManager subjectManager;

    public SubjectManagerInternal() {
        subjectManager = new SubjectManager();
    }

    @Override
    public void register(String projectId, String subjectId, Callback callback) {
        subjectManager.register(projectId, subjectId, callback);
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time) {
        subjectManager.bindDevice(sensorId, projectId, subjectId, time);
    }

    @Override
    public void eventUpload(String projectId, List<CloudEvent> cloudEvents, Callback callback) {
        subjectManager.eventUpload(projectId, cloudEvents, callback);
    }

    @Override
    public void bindDevice(String sensorId, String projectId, String subjectId, long time, Callback callback) {
        subjectManager.bindDevice(sensorId, projectId, subjectId, time, callback);
    }


    @Override
    public void eventUpload(String projectId, CloudEvent... events) {
        subjectManager.eventUpload(projectId, events);
    }

    public void realConnectEvent(String token, String projectId, final ConnectEvent event, final Callback callback) {
        subjectManager.realConnectEvent(token, projectId, event, callback);
    }

    public void realSensorEvent(String token, String projectId, final List<CloudEvent> events, final Callback callback) {
        subjectManager.realSensorEvent(token, projectId, events, callback);
    }

    public void realUserEvent(String token, String projectId, final List<CloudEvent> events, final Callback callback) {
        subjectManager.realUserEvent(token, projectId, events, callback);
    }


}
