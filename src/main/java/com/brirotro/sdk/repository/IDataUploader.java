package com.brirotro.sdk.repository;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.repository.device.UploaderStrategy;
import com.brirotro.sdk.repository.remote.UploaderManager;

/**
 * An uploader of stored records, run by its own timer between startTask and stopTask.
 */
public interface IDataUploader {
    void init(Context context, UploaderStrategy strategy);

    default void startTask() {
    }

    default void stopTask() {
    }

    default void destroy() {
        stopTask();
    }

    /**
     * Fetches a token and stores it before the callback (which may be null) is told.
     */
    default void refreshToken(final Callback callback, boolean needForceRefresh) {
        UploaderManager.getInstance().getToken(new IDataUploader$1(this, callback), needForceRefresh);
    }
}
