/*
 * Describes one device command: its type, parameters, timeout, timeout retry count, logging flag
 * and target device. It is created through Builder, whose defaults are type 5000, a 5000 timeout,
 * 3 retries and logging on. setTimeout never lets the timeout fall below the 5000 floor. The
 * device and the parameter map can still be changed after build through setDevice and addParam.
 */
package com.brirotro.sdk.base.aoj;

import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AOJCommandRequest implements Serializable {

    /**
     * The floor for every timeout set through the Builder, and also the Builder's default timeout.
     */
    private static int DEFAULT_MIN_TIME_OUT = 5 * 1000;

    final long timeout;
    Device device;
    final Map<String, Object> params;
    final boolean loggable;//日志打印
    final int type;
    /**
     * AOJCommand resends only after timeouts, so a request may be sent retryCount + 1 times in
     * all.
     */
    final int retryCount;//超时重试次数

    public static final class Builder {

        Device device;
        int type = 5000;
        Map<String, Object> params = new HashMap<>();
        long timeout = getDefaultMinTimeout();
        boolean loggable = true;
        /**
         * With this default, a command that keeps timing out is sent four times before its error
         * is reported.
         */
        int retryCount = 3;

        public Builder addParam(String key, Object value) {
            this.params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            // Entries with existing keys are overwritten; a null map throws NullPointerException,
            // as HashMap.putAll does.
            this.params.putAll(params);
            return this;
        }

        public AOJCommandRequest build() {
            return new AOJCommandRequest(this);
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

        public Builder setTimeout(long timeout) {
            // Example: setTimeout(2000) stores 5000, and setTimeout(8000) stores 8000.
            this.timeout = Math.max(timeout, getDefaultMinTimeout());
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

    static int getDefaultMinTimeout() {
        return DEFAULT_MIN_TIME_OUT;
    }

    protected AOJCommandRequest(Builder builder) {
        type = builder.type;
        device = builder.device;
        // The builder's map is copied, so params added to the builder after build do not appear
        // in the request.
        params = new HashMap<>(builder.params);
        timeout = builder.timeout;
        retryCount = builder.retryCount;
        loggable = builder.loggable;
    }

    /**
     * Changes the request's own map after build; the change is seen by anyone holding the map from
     * getParams.
     */
    public void addParam(String key, Object value) {
        this.params.put(key, value);
    }

    public Device getDevice() {
        return device;
    }

    public Map<String, Object> getParams() {
        // Returns the live map, not a copy.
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
        return AOJCommandType.getTypeName(type);
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "AOJCommandRequest{" +
                "type=" + getTypeName() +
                ", params=" + params +
                ", timeout=" + timeout +
                ", loggable=" + loggable +
                ", retryCount=" + retryCount +
                '}';
    }

}
