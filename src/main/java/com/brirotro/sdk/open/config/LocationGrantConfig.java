/*
 * Carries one public flag saying whether location access is allowed; setAllow returns this for
 * chaining.
 */
package com.brirotro.sdk.open.config;

public class LocationGrantConfig {
    public boolean allow;

    public LocationGrantConfig(boolean allow) {
        this.allow = allow;
    }

    public LocationGrantConfig setAllow(boolean allow) {
        this.allow = allow;
        return this;
    }

    public LocationGrantConfig() {
    }
}
