/*
 * Carries the arguments of one scale command: the device and command type set at construction,
 * plus a unit, a user and an id list that stay null until their setters are called.
 */
package com.brirotro.sdk.base.ihealth;

import com.brirotro.sdk.base.ihealth.hs2s.HealthUser;
import com.brirotro.sdk.base.ihealth.hs2s.WeightScaleUnit;
import com.brirotro.sdk.model.Device;

public class VViHealthCmdInstance {
    public int cmdType;
    public Device device;

    public WeightScaleUnit scaleUnit;

    public HealthUser user;
    /**
     * The setter stores the caller's array reference, and the getter returns that same array.
     */
    public String[] ids;

    public VViHealthCmdInstance(Device device,int cmdType){
        this.cmdType=cmdType;
        this.device=device;

    }

    public int getCmdType() {
        return cmdType;
    }

    public Device getDevice() {
        return device;
    }

    public String[] getIds() {
        return ids;
    }

    public WeightScaleUnit getScaleUnit() {
        return scaleUnit;
    }

    public HealthUser getUser() {
        return user;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setScaleUnit(WeightScaleUnit scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public void setUser(HealthUser user) {
        this.user = user;
    }
}
