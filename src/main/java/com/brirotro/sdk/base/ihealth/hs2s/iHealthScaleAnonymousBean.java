/*
 * Plain public fields for one anonymous measurement. The weight is held as a String, and each
 * impedance entry wraps one int.
 */
package com.brirotro.sdk.base.ihealth.hs2s;

import java.util.List;

/**
 * A measurement the scale stored without a user (anonymous data).
 */
public class iHealthScaleAnonymousBean {
    public String dataID;
    public String weight;
    public int user_num;
    public int gender;
    public int age;
    public int height;
    public long measure_time;
    public int right_time;
    public int body_building;
    public int instruction_type;
    public List<ImpedanceBean> impedance;

    public static class ImpedanceBean {
        public int impedance;

        public ImpedanceBean(int impedance) {
            this.impedance = impedance;
        }
    }
}
