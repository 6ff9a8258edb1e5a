package com.brirotro.sdk.repository;

import androidx.annotation.Keep;

import com.brirotro.sdk.open.repository.UploadListener;
import com.brirotro.sdk.repository.device.DataUploader;
import com.brirotro.sdk.repository.local.database.DatabaseManager;
import com.brirotro.sdk.repository.local.database.VitalData;

@Keep
public class Uploader {
    /**
     * Key names only; the values here are the names themselves, not URLs.
     */
    public static final String key_urlBindSubject = "key_urlBindSubject";
    public static final String key_urlConnectEvent = "key_urlConnectEvent";
    public static final String key_urlDataEvent = "key_urlDataEvent";
    public static final String key_urlGetToken = "key_urlGetToken";
    public static final String key_urlRegisterSubject = "key_urlRegisterSubject";

    /**
     * Get the count of all data not uploaded yet
     *
     * @return the count of data saved in the database
     */
    public long getRemainCount() {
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
     * Listener is shared through the DataUploader singleton, the same one UploadViewer reads and
     * sets.
     */
    public UploadListener getListener() {
        return DataUploader.getInstance().getUploadListener();
    }
    /**
     * Varargs: passing nothing hands an empty array to DatabaseManager.
     */
    public void postDataSaveEvent(VitalData... data) {
        DatabaseManager.postDataSaveEvent(data);
    }

    public void setListener(UploadListener listener) {
        DataUploader.getInstance().setUploadListener(listener);
    }
}
