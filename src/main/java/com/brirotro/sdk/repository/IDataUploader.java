/*
 * Defines the uploader lifecycle: init with a context and strategy, then startTask and stopTask
 * around its timed work. It also shares one token refresh: refreshToken asks UploaderManager for a
 * token and routes the answer through TokenCallback, which stores the token before the caller
 * hears of it.
 */
package com.brirotro.sdk.repository;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.remote.UploaderManager;

import java.util.Map;

/**
 * An uploader of stored records, run by its own timer between startTask and stopTask.
 */
public interface IDataUploader {
    void init(Context context, UploaderStrategy strategy);

    default void startTask() {
    }

    default void stopTask() {
    }

    /**
     * The whole default teardown is stopping the task, so an uploader that overrides stopTask also
     * has it run on destroy.
     */
    default void destroy() {
        stopTask();
    }

    /**
     * Fetches a token and stores it before the callback (which may be null) is told.
     */
    default void refreshToken(final Callback callback, boolean needForceRefresh) {
        UploaderManager.getInstance().getToken(new TokenCallback(this, callback), needForceRefresh);
    }

    class TokenCallback implements Callback {
        final  IDataUploader uploader;
        final Callback callback;
        @Override  // com.brirotro.sdk.Callback
        public void onComplete(Map<String, Object> results) {
            // A non-String value under "token" throws here, so neither putToken nor the caller's
            // onComplete runs.
            String token = (String) results.get("token");
            UploaderManager.putToken(token);
            Callback callback = this.callback;
            if(callback !=null){
                callback.onComplete(results);
            }
        }

        @Override  // com.brirotro.sdk.Callback
        public void onError(int errorCode, String msg) {
            Callback callback = this.callback;
            if(callback != null) {
                callback.onError(errorCode, msg);
            }
        }
        TokenCallback(IDataUploader uploader, Callback callback) {
            this.uploader = uploader;
            this.callback = callback;
        }
    }
}
