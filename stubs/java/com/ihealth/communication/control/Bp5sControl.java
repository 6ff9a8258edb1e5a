package com.ihealth.communication.control;

import app.device.control.Control;

/*
 * Stand-in for the iHealth SDK's BP5S control, which no registry serves. The devices manager
 * stand-in hands none out (its licence check refuses every key), so these are the calls the
 * SDK makes and nothing more.
 */
public abstract class Bp5sControl implements Control {
    public abstract void getFunctionInfo();

    public abstract void setUnit(int unit);

    public abstract void setOfflineDetector(int enable);

    public abstract void startMeasure();

    public abstract void interruptMeasure();

    public abstract void getBattery();

    public abstract void deleteAllMemory();

    public abstract void getOfflineData();

    public abstract void getOfflineNum();
}
