/*
 * Each operation of the scale reports its outcome through the Callback it is given.
 * getOfflineDataCount takes any number of ids as varargs. createOrUpdateUserInfo passes the user's
 * body figures as plain numbers.
 */
package com.brirotro.sdk.base.ihealth.hs2s;

import com.brirotro.sdk.Callback;

/**
 * The operations of an HS2S body-fat scale.
 */
public interface IHS2SManager {

    void readDeviceInfo(Callback callback);

    void setUnit(int unit, Callback callback);

    void getUserInfo(Callback callback);

    void specifyOnlineUsers(HealthUser user, Callback callback);

    void getOfflineDataCount(Callback callback, String... ids);

    void deleteOfflineData(String id, Callback callback);

    void getOfflineData(String id, Callback callback);

    void restoreFactorySettings(Callback callback);

    void getBattery(Callback callback);

    void createOrUpdateUserInfo(String userId, float weight, int sex, int age, int height, int impedanceMark,
                                int fitness, Callback callback);

    void deleteUserInfo(String userId, Callback callback);
}
