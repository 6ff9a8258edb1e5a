/*
 * Describes one device command as a bundle of command type, parameters, timeout in milliseconds,
 * retry count and a logging flag, plus a Device that can be attached or replaced later. Requests
 * are made through the nested Builder, which starts from defaults and is turned into a request by
 * build(). The request takes its own copy of the parameter map at that point.
 */
package com.brirotro.sdk;

import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing a request succeeds only if the Device and every param value are serializable as
 * well.
 */
public class CommandRequest implements Serializable {

    private static int DEFAULT_MIN_TIME_OUT = 30 * 1000;
    final int type;
    final Map<String, Object> params;
    final long timeout;
    final int retryCount;
    final boolean loggable;
    /**
     * Not final, unlike the other fields, so setDevice can attach or swap the target after
     * build().
     */
    Device device;

    /**
     * get default min timeout, currently is 30 seconds
     */
    static int getDefaultMinTimeout() {
        return DEFAULT_MIN_TIME_OUT;
    }

    protected CommandRequest(Builder builder) {
        type = builder.type;
        device = builder.device;
        // The Builder's map is copied. Params added to the Builder after build() do not
        // show up here, and every request built from one Builder holds its own map.
        params = new HashMap<>(builder.params);
        timeout = builder.timeout;
        retryCount = builder.retryCount;
        loggable = builder.loggable;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Returns the request's own map, not a copy, so changes made by the caller alter this
     * request's params.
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

    /**
     * Resolves the numeric type through CommandAllType; toString prints this name instead of the
     * number and leaves out the device.
     */
    public String getTypeName() {
        return CommandAllType.getTypeName(type);
    }

    public boolean isLoggable() {
        return loggable;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "CommandRequest{" +
                "type=" + getTypeName() +
                ", params=" + params +
                ", timeout=" + timeout +
                ", loggable=" + loggable +
                ", retryCount=" + retryCount +
                '}';
    }

    public static final class Builder {

        Device device;
        /**
         * Defaults are type 1000, logging on and three retries.
         */
        int type = 1000;
        Map<String, Object> params = new HashMap<>();
        /**
         * Read once when the Builder is created, giving 30 * 1000 = 30000 ms unless setTimeout
         * replaces it.
         */
        long timeout = CommandRequest.getDefaultMinTimeout();
        boolean loggable = true;//default log request result.
        int retryCount = 3;

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * Existing keys are overwritten, and a null map throws NullPointerException from putAll.
         */
        public Builder addParams(Map<String, Object> paramsValue) {
            params.putAll(paramsValue);
            return this;
        }

        /**
         * The Builder stays usable afterwards, and later setter calls affect only requests built
         * after them.
         */
        public CommandRequest build() {
            return new CommandRequest(this);
        }

        public Builder setDevice(Device deviceValue) {
            this.device = deviceValue;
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
            this.timeout = timeout;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

    }

}
