/*
 * Immutable per-request settings, a timeout in milliseconds and a log flag, that can be created
 * only through Builder. Fields left unset default to 30000 ms and logging off.
 */
package com.brirotro.sdk.common.ble.connect.base;

import java.io.Serializable;

public class IORequestOptions implements Serializable {

    final long timeout;
    final boolean loggable;

    private IORequestOptions(Builder builder) {
        timeout = builder.timeout;
        loggable = builder.loggable;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isLoggable() {
        return loggable;
    }


    public static class Builder {
        public static final long DEFAULT_TIME_OUT = 30000;
        private long timeout = DEFAULT_TIME_OUT;
        private boolean loggable = false;

        public IORequestOptions build() {
            return new IORequestOptions(this);
        }

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        /**
         * No range check is made. A zero or negative timeout is stored as given, and the timeout
         * message would then be posted without delay.
         */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }
    }
}
