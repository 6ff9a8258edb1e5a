package com.brirotro.sdk.device;

import com.brirotro.sdk.Callback;

import java.util.Map;

/**
 * A device-family manager of the public API: set up with init, given the wearer's profile with
 * initProfile, and released with destroy.
 */
public interface IManager {

    default void init(Callback callback, Map<String, Object>... args) {
    }

    default void initProfile(Callback callback, Map... maps) {
    }

    default void destroy() {
    }
}
