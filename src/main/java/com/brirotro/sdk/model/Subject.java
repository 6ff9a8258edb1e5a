package com.brirotro.sdk.model;

import java.io.Serializable;

/**
 * A cloud subject (the person a sensor is bound to) within a project.
 */
public class Subject implements Serializable {
    public String projectId;
    public String subjectId;
}
