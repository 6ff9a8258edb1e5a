package com.brirotro.sdk.open.repository;

import androidx.annotation.Keep;

import com.brirotro.sdk.repository.device.DataUploader;
import com.brirotro.sdk.repository.local.database.DatabaseManager;

/**
 * UploadViewer used to count the data saved in the app
 */
@Keep
public class UploadViewer {

    /**
     * Get the count of all data not uploaded yet
     *
     * @return the count of data saved in the database
     */
    public long getRemainCount() {
        // Reads the count from the database on every call; nothing is cached here.
        return DatabaseManager.getInstance().getDataDAO().getCount();
    }

    /**
     * Get the count of data corresponding to the specified {@code deviceId}
     *
     * @param deviceId the device id
     * @return the count of data saved in the database
     */
    public long getRemainCount(String deviceId) {
        return DatabaseManager.getInstance().getDataDAO().getCount(deviceId);
    }

    /**
     * The listener is held by the DataUploader singleton, so every UploadViewer and Uploader sees
     * the same one.
     */
    public UploadListener getListener() {
        return DataUploader.getInstance().getUploadListener();
    }

    public void setListener(UploadListener listener) {
        DataUploader.getInstance().setUploadListener(listener);
    }
}
