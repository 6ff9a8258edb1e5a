/*
 * Application class that, after the base setup, starts Bugly crash reporting as a non-development
 * device and turns debug off on the shared HttpClient.
 */
package com.brirotro.zalnolia.app;

import com.tencent.bugly.crashreport.CrashReport;

import core.BaseApplication;

import app.error.HttpClient;

public class ZalnoLia extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
        CrashReport.initCrashReport(getApplicationContext());
        HttpClient.getInstance().setDebug(false);
    }
}
