package com.brirotro.sdk.base.connect;

import com.brirotro.sdk.common.ble.connect.BleConnectOptions;

/**
 * How watched devices are brought back: the connect options of a resume, how long the data
 * may pause before the link counts as dead, how many resumes are tried, and how often the
 * manager looks for lost devices.
 */
public class ConnectResumeStrategy {

    private BleConnectOptions options;
    private long dataReceiveTimeOut = 30 * 1000L;
    private long retryTotalCount = 1000;
    private long checkInterval = 30 * 1000L;
    private long scanDuration = 10 * 1000L;

    public BleConnectOptions getOptions() {
        return options;
    }

    public ConnectResumeStrategy setOptions(BleConnectOptions options) {
        this.options = options;
        return this;
    }

    public long getDataReceiveTimeOut() {
        return dataReceiveTimeOut;
    }

    public ConnectResumeStrategy setDataReceiveTimeOut(long dataReceiveTimeOut) {
        this.dataReceiveTimeOut = dataReceiveTimeOut;
        return this;
    }

    public long getRetryTotalCount() {
        return retryTotalCount;
    }

    public ConnectResumeStrategy setRetryTotalCount(long retryTotalCount) {
        this.retryTotalCount = retryTotalCount;
        return this;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public ConnectResumeStrategy setCheckInterval(long checkInterval) {
        this.checkInterval = checkInterval;
        return this;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public ConnectResumeStrategy setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
        return this;
    }
}
