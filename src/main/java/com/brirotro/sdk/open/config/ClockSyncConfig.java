/*
 * Holds clock sync settings: a gap time, which is zero unless set, and a flag allowing sync once
 * per connection, which is true by default.
 */
package com.brirotro.sdk.open.config;

public class ClockSyncConfig {
    private long gapTime;

    //一次连接后只进行一次时钟同步
    private boolean allowClockSyncOnceConnected = true;

    public ClockSyncConfig() {
    }

    /**
     * Each single-argument constructor sets only its own field and leaves the other at its
     * default.
     */
    public ClockSyncConfig(long gapTime) {
        this.gapTime = gapTime;
    }

    public ClockSyncConfig(boolean allowClockSyncOnceConnected) {
        this.allowClockSyncOnceConnected = allowClockSyncOnceConnected;
    }


    public long getGapTime() {
        return gapTime;
    }

    public boolean isAllowClockSyncOnceConnected() {
        return allowClockSyncOnceConnected;
    }

    public void setAllowClockSyncOnceConnected(boolean allowClockSyncOnceConnected) {
        this.allowClockSyncOnceConnected = allowClockSyncOnceConnected;
    }

    public void setGapTime(long gapTime) {
        this.gapTime = gapTime;
    }
}
