/*
 * Holds a scale user's profile in public mutable fields; the constructor sets only userId, leaving
 * the rest at Java defaults.
 */
package com.brirotro.sdk.base.ihealth.hs2s;

import java.io.Serializable;

/**
 * 健康用户
 */
public class HealthUser implements Serializable {
    public long createTS;
    public String userId;
    public int height;
    public float weight;
    public int impedanceMark;
    public int sex;
    public int age;
    public int fitness;

    public HealthUser(String userId) {
        this.userId = userId;
    }

}
