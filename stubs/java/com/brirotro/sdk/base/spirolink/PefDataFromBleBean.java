package com.brirotro.sdk.base.spirolink;

/*
 * Stand-in for the SpiroLink vendor SDK (peak-flow meter), which no registry serves: one
 * measurement as the meter reports it. Only the members the SDK calls.
 */
public class PefDataFromBleBean {
    String type = "";
    String date = "";
    int pefValue;
    float fev1Value;
    float fvcValue;
    float mef25Value;
    float mef50Value;
    float mef75Value;
    float mmefValue;
    int[] pefGroups = new int[0];

    public String getType() { return type; }
    public String getDate() { return date; }
    public int getPefValue() { return pefValue; }
    public float getFev1Value() { return fev1Value; }
    public float getFvcValue() { return fvcValue; }
    public float getMef25Value() { return mef25Value; }
    public float getMef50Value() { return mef50Value; }
    public float getMef75Value() { return mef75Value; }
    public float getMmefValue() { return mmefValue; }
    public int[] getPefGroups() { return pefGroups; }
}
