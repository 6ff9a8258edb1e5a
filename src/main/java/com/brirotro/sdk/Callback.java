package com.brirotro.sdk;

import java.util.Map;

/**
 * The result callback of every SDK operation. onComplete and onError end an operation; every
 * method is optional (callers write e.g. new Callback() {}), and does nothing unless overridden.
 */
public interface Callback {

    default void onComplete(Map<String, Object> data) {
    }

    default void onError(int code, String message) {
    }

    default void onStart() {
    }

    default void onCancel() {
    }

    default void onDataPost(Map data) {
    }
}
