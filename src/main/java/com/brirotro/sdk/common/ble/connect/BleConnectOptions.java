/*
 * Settings are set on Builder and copied into the options by build(). Builder defaults are 3
 * retries, 10000 for both timeouts and autoConnect off. The option fields cannot change after
 * build, but extras still can. Because the class is Serializable, serializing it succeeds only if
 * every extra value is serializable too.
 */
package com.brirotro.sdk.common.ble.connect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How one device is connected: retries, timeouts, whether it is reconnected on its own, and
 * free-form extras (e.g. the stream mode under "dataMode").
 */
public class BleConnectOptions implements Serializable {

    /** -1 retries forever */
    private final int connectRetry;
    private final long connectTimeout;
    private final long serviceDiscoverTimeout;
    private final boolean autoConnect;
    /**
     * This is the options' own copy of the builder's extras. Later putExtra calls on the builder
     * do not reach options already built, but putExtra here and the map from getExtras still
     * change it.
     */
    private final HashMap<String, Object> extras = new HashMap<>();

    private BleConnectOptions(Builder builder) {
        this.connectRetry = builder.connectRetry;
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
        this.autoConnect = builder.autoConnect;
        // Copying rather than sharing the map means one builder can build several options, each
        // with separate extras.
        this.extras.putAll(builder.extras);
    }

    public int getConnectRetry() {
        return connectRetry;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /**
     * This returns the live map, not a copy, so a caller that changes it changes these options.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "BleConnectOptions{connectRetry=" + connectRetry + ", connectTimeout=" + connectTimeout
                + ", serviceDiscoverTimeout=" + serviceDiscoverTimeout + ", autoConnect=" + autoConnect
                + ", extras=" + extras + '}';
    }

    /**
     * Fields left unset keep the defaults below.
     */
    public static class Builder {
        private int connectRetry = 3;
        private long connectTimeout = 10000L;
        private long serviceDiscoverTimeout = 10000L;
        private boolean autoConnect = false;
        private final Map<String, Object> extras = new HashMap<>();

        public Builder setConnectRetry(int connectRetry) {
            this.connectRetry = connectRetry;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setServiceDiscoverTimeout(long serviceDiscoverTimeout) {
            this.serviceDiscoverTimeout = serviceDiscoverTimeout;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder putExtra(String key, Object value) {
            this.extras.put(key, value);
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
