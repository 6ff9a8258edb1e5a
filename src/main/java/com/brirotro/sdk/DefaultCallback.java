package com.brirotro.sdk;

import java.util.Map;

/**
 * Start, complete and error do nothing. Cancel and data posts go to the shared handling in
 * CallbackDefaults.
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
        CallbackDefaults.cancel(this);
    }

    @Override
    public void onDataPost(Map data) {
        CallbackDefaults.dataPost(this, data);
    }
}
