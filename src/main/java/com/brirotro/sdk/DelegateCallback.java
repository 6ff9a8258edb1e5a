/*
 * Forwards each Callback event unchanged to a target callback that is set by the constructor or
 * replaced at any time through delegate().
 */
package com.brirotro.sdk;

import java.util.Map;
import java.util.Objects;

public class DelegateCallback implements Callback {
    private Callback callback;

    public DelegateCallback(Callback callback) {
        Objects.requireNonNull(callback);
        this.callback = callback;
    }

    /**
     * Leaves the target null, so any event arriving before delegate() throws NullPointerException.
     */
    public DelegateCallback() {
    }

    /**
     * Null is rejected, and every later event goes to the new target.
     */
    public void delegate(Callback callback) {
        Objects.requireNonNull(callback);
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onComplete(Map<String, Object> data) {
        callback.onComplete(data);
    }

    @Override
    public void onError(int code, String message) {
        callback.onError(code, message);
    }

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onDataPost(Map data) {
        // Data posts are forwarded like the other events.
        callback.onDataPost(data);
    }
}
