/*
 * Hooks for finishing, starting, and failing a request with a code.
 */
package com.brirotro.sdk.common.ble.connect.listener;

public interface IDispatchCallback {
    void finishRequest();

    void onStart();

    void onError(int code, String message);
}
