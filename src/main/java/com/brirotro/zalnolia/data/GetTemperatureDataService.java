/*
 * Downloads temperature records from the server for the current profile and device, then saves
 * them in the local store. The constructor picks the time to download from, using the session's
 * stored sync time or two minutes before now. onHandleIntent asks the sync manager for records
 * after that time, and the answer comes back through onStatusChanged because syncRequest names
 * this object as listener and callback. Each received record is inserted, or updated if the insert
 * fails, and the newest updatedTime seen is saved back to the session so the next instance resumes
 * from there.
 */
package com.brirotro.zalnolia.data;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.app.util.TimeUtils;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.TemperatureRecord;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.sync.SyncManager;
import com.brirotro.zalnolia.sync.SyncManagerFactory;
import com.brirotro.zalnolia.sync.api.SyncMessage;
import com.brirotro.zalnolia.sync.api.callback.SyncListener;
import com.brirotro.zalnolia.sync.remote.request.ServiceCallback;
import com.brirotro.zalnolia.sync.remote.request.SyncRequest;
import com.brirotro.zalnolia.repository.DeviceRepository;
import com.brirotro.zalnolia.repository.DeviceRepositoryFactory;
import com.brirotro.sdk.constants.SyncStatus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass for getting temperature data from server with the device.
 */
public class GetTemperatureDataService extends IntentService implements SyncListener, ServiceCallback {

    private static final String TAG = GetTemperatureDataService.class.getSimpleName();

    private SyncManager syncManager = SyncManagerFactory.getInstance();
    private DeviceRepository deviceRepository = DeviceRepositoryFactory.getInstance();
    private AppSession appSession =  AppSession.getInstance();

    private SyncRequest syncRequest = new SyncRequest(null, this, this, false, false);
    /**
     * Lower bound for the download; it only moves forward inside onStatusChanged and is written
     * back to the session after each batch.
     */
    private long lastSyncTime;

    public GetTemperatureDataService() {
        super(GetTemperatureDataService.class.getSimpleName());

        // Without a stored sync time, start two minutes before now.
        long current = TimeUtils.normalizeTime(System.currentTimeMillis());
        // Two minutes is 120000 ms, so a normalized now of 1000000 gives a start time of 880000. A
        // stored value is used as it stands, with no normalization.
        long lastSyncTimeMillis = TimeUnit.MINUTES.toMillis(2);
        if (appSession.getLastSyncTime() == 0)
            lastSyncTime =  current - lastSyncTimeMillis;
        else
            lastSyncTime = appSession.getLastSyncTime();
    }

    @Override
    public void onStatusChanged(int status, Object result) {
        switch (status) {
            case 18:
                // Any other result type is ignored, and the session's sync time stays unchanged.
                if (result instanceof ArrayList) {
                    ArrayList<TemperatureRecord> records = (ArrayList<TemperatureRecord>) result;
                    // Records are handled from the last list entry to the first.
                    for (int i = records.size() - 1; i >= 0; i--) {
                        Log.d(TAG,records.get(i).toString());
                        records.get(i).setProfileId(AppSession.getInstance().getProfile().getProfileId());//Set ProfileID for received TemperatureRecord.
                        // When the insert reports failure, the existing row is updated instead,
                        // matched on the normalized record time and the profile id that was just
                        // set.
                        if (!DataStoreFactory.getInstance().insert(records.get(i), SyncStatus.TASTATUS_NORMAL)) {
                            // The column names here must match the local temperature table,
                            // because they form the update's WHERE clause.
                            String selection = "recordTime=?" + " AND " + "profileID=?";
                            String[] selectionArgs = new String[]{"" + TimeUtils.normalizeTime(records.get(i).getRecordTime()), records.get(i).getProfileId() + ""};
                            DataStoreFactory.getInstance().update(records.get(i), selection, selectionArgs);
                        }

                        // Keeps the largest updatedTime seen. For example, starting from 1000 with
                        // records updated at 900 and 1500, the value ends at 1500, and the 900
                        // record never moves it back.
                        if (records.get(i).getUpdatedTime() > lastSyncTime)
                            lastSyncTime = records.get(i).getUpdatedTime();
                    }

                    // Saved once after the whole list, so the next service instance's constructor
                    // starts from the newest record received.
                    appSession.setLastSyncTime(lastSyncTime);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldRetry(SyncMessage message) {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserProfile profile = appSession.getProfile();
        Device device = deviceRepository.getDevice(appSession.getDeviceId());

        // Returns when either one is missing, so downloadRecords never receives a null.
        if (profile == null || device == null) return;

        // Records changed after lastSyncTime are requested; they are saved later in
        // onStatusChanged, not in this method.
        syncManager.downloadRecords(device, profile, syncRequest, lastSyncTime);
    }
}
