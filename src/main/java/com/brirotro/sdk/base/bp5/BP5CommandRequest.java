/*
 * Describes one command for the BP5 dispatcher. A Builder collects the type, params, device,
 * timeout, retry count and logging flag, and build() copies them into the request. Only the device
 * can still change after that, through setDevice. The builder's default timeout and its setter's
 * clamp keep every timeout at or above the 5000 ms floor.
 */
package com.brirotro.sdk.base.bp5;

import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The Request of the {@link BP5Dispatcher} task
 */
public class BP5CommandRequest implements Serializable {

    final int type;
    final Map<String, Object> params;
    final long timeout;
    final boolean loggable;
    final int retryCount;
    /**
     * The only field that is not final; it can be set later with setDevice.
     */
    Device device;

    /**
     * Floor for every timeout, in milliseconds; it is also the builder's default.
     */
    private static int DEFAULT_MIN_TIME_OUT = 5000;

    static int getDefaultMinTimeOut() {
        return DEFAULT_MIN_TIME_OUT;
    }

    protected BP5CommandRequest(Builder builder) {
        this.type = builder.type;
        this.device = builder.device;
        // The builder's map is copied, so params added to the builder after build() do not show
        // up here.
        this.params = new HashMap<>(builder.params);
        this.timeout = builder.timeout;
        this.retryCount = builder.retryCount;
        this.loggable = builder.loggable;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Returns the request's own map, so changes made through it change this request.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return BP5CommandType.getTypeName(type);
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "BP5CommandRequest{" +
                "type=" + getTypeName() +
                ", params=" + params +
                ", timeout=" + timeout +
                ", loggable=" + loggable +
                ", retryCount=" + retryCount +
                '}';
    }

    public static final class Builder {

        /**
         * Defaults: type 5000, 3 retries, logging on, and a timeout at the floor.
         */
        int type = 5000;
        Device device;
        Map<String, Object> params = new HashMap<>();
        long timeout = BP5CommandRequest.getDefaultMinTimeOut();
        boolean loggable = true;
        int retryCount = 3;

        public Builder addParam(String key, Object extra) {
            this.params.put(key, extra);
            return this;
        }

        /**
         * Keys already present are overwritten by the incoming map's values.
         */
        public Builder addParams(Map<String, Object> params) {
            this.params.putAll(params);
            return this;
        }

        public BP5CommandRequest build() {
            return new BP5CommandRequest(this);
        }

        public Builder setDevice(Device device) {
            this.device = device;
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Raises short values to the floor: 2000 becomes 5000, while 8000 stays 8000.
         */
        public Builder setTimeout(long timeout) {
            this.timeout = Math.max(timeout, BP5CommandRequest.getDefaultMinTimeOut());
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
