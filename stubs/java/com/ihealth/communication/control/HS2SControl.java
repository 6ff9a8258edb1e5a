package com.ihealth.communication.control;

import app.device.control.Control;

/*
 * Stand-in for the iHealth SDK's HS2S scale control, which no registry serves. The devices
 * manager stand-in hands none out (its licence check refuses every key), so these are the calls
 * the SDK makes and nothing more.
 */
public abstract class HS2SControl implements Control {
    public abstract String getIps();

    public abstract void getDeviceInfo();

    public abstract void setUnit(int unit);

    public abstract void deleteUserInfo(String userId);

    public abstract void createOrUpdateUserInfo(String userId, float weight, int gender, int age, int height,
                                                int impedance, int bodyBuilding);

    public abstract void getBattery();

    public abstract void deleteOfflineData(String userId);

    public abstract void getOfflineData(String userId);

    public abstract void getOfflineDataCount(String[] userIds);

    public abstract void restoreFactorySettings();

    public abstract void specifyOnlineUsers(String userId, float weight, int gender, int age, int height,
                                            int impedance, int bodyBuilding);

    public abstract void getUserInfo();
}
