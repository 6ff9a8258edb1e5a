/*
 * Carries one public flag saying whether network access is allowed; setAllow returns this for
 * chaining.
 */
package com.brirotro.sdk.open.config;

public class NetworkGrantConfig {
    public boolean allow;

    public  NetworkGrantConfig(boolean allow) {
        this.allow = allow;
    }

    public NetworkGrantConfig setAllow(boolean allow) {
        this.allow = allow;
        return this;
    }

    public NetworkGrantConfig() {
    }
}
