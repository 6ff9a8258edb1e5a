/*
 * Describes one command for a health device: a type code from iHealthCommandType, a target device,
 * named parameters, a timeout, a retry count and a logging flag. Requests are made through the
 * nested Builder, which starts from defaults and is read once by build. After build, only the
 * device can be reassigned, through setDevice. getTypeName and toString turn the numeric type into
 * its constant's name.
 */
package com.brirotro.sdk.base.ihealth;

import com.brirotro.sdk.model.Device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class iHealthCommandRequest implements Serializable {
    /**
     * Lower bound on timeouts in milliseconds: the builder starts with it and setTimeout raises
     * any smaller value to it.
     */
    private static int DEFAULT_MIN_TIME_OUT = 5000;

    public final int type;
    /**
     * Not final, unlike the other fields, so setDevice can retarget a request after it is built.
     */
    Device device;
    final Map<String, Object> params;
    final long timeout;
    final boolean loggable;
    final int retryCount;

    /**
     * 获取默认最小超时时间
     */
    static int getDefaultMinTimeout() {
        return DEFAULT_MIN_TIME_OUT;
    }

    protected iHealthCommandRequest(Builder builder) {
        this.type = builder.type;
        this.device = builder.device;
        // The builder's map is copied: params added to the builder after build do not appear in
        // the requests it built.
        this.params = new HashMap<>(builder.params);
        this.timeout = builder.timeout;
        this.retryCount = builder.retryCount;
        this.loggable = builder.loggable;
    }

    /**
     * 获取Ble设备
     */
    public Device getDevice() {
        return device;
    }

    /**
     * 获取指令参数
     */
    public Map<String, Object> getParams() {
        // Returns the request's own map rather than a copy, so a caller's changes alter this
        // request's params.
        return params;
    }

    /**
     * 获取指令重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 获取超时时间
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * 获取请求类型值
     */
    public int getType() {
        return type;
    }

    /**
     * 获取请求类型的字符串
     */
    public String getTypeName() {
        // Null when the type matches no public constant, for example a value set through setType
        // that lies outside the defined codes.
        return iHealthCommandType.getTypeName(type);
    }

    /**
     * 请求是否可以记录
     */
    public boolean isLoggable() {
        return loggable;
    }

    /**
     * 设置Ble设备
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return "iHealthCommandRequest{" +
                "type=" + getTypeName() +
                ", params=" + params +
                ", timeout=" + timeout +
                ", loggable=" + loggable +
                ", retryCount=" + retryCount +
                '}';
    }

    public static final class Builder {
        private int type;
        private Map<String, Object> params;
        private Device device;
        private long timeout;
        private boolean loggable;
        private int retryCount;

        public Builder() {
            // Defaults: unknown type, empty params, the 5000 ms minimum timeout, logging on and 3
            // retries.
            type = iHealthCommandType.unknow;
            params = new HashMap<>();
            timeout = getDefaultMinTimeout();
            loggable = true;
            retryCount = 3;
        }

        public Builder addParam(String name, Object value) {
            this.params.put(name, value);
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            // Entries whose names already exist are overwritten by the values in the given map.
            this.params.putAll(params);
            return this;
        }

        public iHealthCommandRequest build() {
            return new iHealthCommandRequest(this);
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
            // Clamped from below: setTimeout(2000) stores 5000, while setTimeout(8000) stores
            // 8000.
            this.timeout = Math.max(timeout, getDefaultMinTimeout());
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

    }
}
