package com.brirotro.sdk.data.stream;

import com.brirotro.sdk.model.SampleData;

/**
 * One sample handed on the event bus to the calibrations (posture, activity) that are running.
 */
public class CalibrationUnit {
    public SampleData data;
}
