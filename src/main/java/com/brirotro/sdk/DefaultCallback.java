package com.brirotro.sdk;

import java.util.Map;

/**
 * Start, complete and error do nothing. Cancel and data posts go to the defaults of
 * Callback.
 */
public class DefaultCallback implements Callback {
    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(Map<String, Object> data) {

    }

    @Override
    public void onCancel() {
        Callback.super.onCancel();
    }

    @Override
    public void onDataPost(Map data) {
        Callback.super.onDataPost(data);
    }
}
