package com.brirotro.sdk.common.ble.scan;

import java.io.Serializable;

/**
 * How long a scan runs and whether its progress is logged.
 */
public class ScanOptions implements Serializable {

    private final long scanTimeout;
    private final boolean enableLog;

    private ScanOptions(Builder builder) {
        this.scanTimeout = builder.timeout;
        this.enableLog = builder.enableLog;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public boolean getEnableLog() {
        return enableLog;
    }

    public static class Builder {
        private long timeout = 30 * 1000L;
        private boolean enableLog = true;

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public ScanOptions build() {
            return new ScanOptions(this);
        }
    }
}
