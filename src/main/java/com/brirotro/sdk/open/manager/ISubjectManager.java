package com.brirotro.sdk.open.manager;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.model.cloud.CloudEvent;

import java.util.List;

/**
 * Cloud subjects: register a subject, bind a sensor to it, and upload its events.
 */
public interface ISubjectManager {
    void register(String projectId, String subjectId, Callback callback);

    void bindDevice(String sensorId, String projectId, String subjectId, long time);

    void bindDevice(String sensorId, String projectId, String subjectId, long time, Callback callback);

    void eventUpload(String projectId, List<CloudEvent> cloudEvents, Callback callback);

    void eventUpload(String projectId, CloudEvent... events);
}
