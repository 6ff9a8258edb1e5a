/*
 * Serializable holder for a list of symptom strings and a free-text other entry. The setter keeps
 * the list it is given rather than a copy, so later changes to that list show here.
 */
package com.brirotro.zalnolia.model;

import java.io.Serializable;
import java.util.List;

public class MemoSymptomsModel
        implements Serializable {

    private List<String> symptoms;

    private String other;

    public String getOther() {
        return other;
    }

    public List<String> getSymptoms() {
        return symptoms;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setSymptoms(List<String> symptoms) {
        this.symptoms = symptoms;
    }
}
