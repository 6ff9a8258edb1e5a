package com.brirotro.sdk.common.ble.connect.base;

/**
 * Base of every request listener; each request adds its own onComplete.
 */
public interface RequestCallback {

    default void onStart() {
    }

    default void onError(int code, String message) {
    }
}
