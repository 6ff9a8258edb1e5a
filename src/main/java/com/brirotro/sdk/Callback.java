package com.brirotro.sdk;

import java.util.Map;

/**
 * The result callback of every SDK operation. onComplete and onError end an operation; onStart,
 * onCancel and onDataPost are optional and do nothing unless overridden.
 */
public interface Callback {

    void onComplete(Map<String, Object> data);

    void onError(int code, String message);

    default void onStart() {
    }

    default void onCancel() {
    }

    default void onDataPost(Map data) {
    }
}
