/*
 * Uploads the current profile's locally pending temperature records and marks them synced once the
 * server confirms. As an IntentService it runs onHandleIntent on a worker thread: the session
 * profile and device are looked up, pending rows for that account and profile are loaded into
 * pendingRecords, and one record or the whole list goes to the sync manager. The shared
 * syncRequest names this object as both listener and callback, so the outcome comes back through
 * onStatusChanged. That callback reads the same pendingRecords field, so the field must still hold
 * the uploaded batch when the status arrives.
 */
package com.brirotro.zalnolia.data;

import android.app.IntentService;
import android.content.Intent;

import com.brirotro.zalnolia.session.AppSession;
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

import java.util.ArrayList;

/**
 *
 * 上传数据服务：从数据库获取当前账户和用户的待上传数据，并上传到服务器。
 *
 */
public class DataSyncService extends IntentService implements SyncListener, ServiceCallback {

    /**
     * Singletons fetched once per service instance; the data store is read before an upload and
     * written after a confirmed status.
     */
    private DataStore dataStore = DataStoreFactory.getInstance();
    private AppSession appSession = AppSession.getInstance();
    private SyncManager syncManager = SyncManagerFactory.getInstance();
    private DeviceRepository deviceRepository = DeviceRepositoryFactory.getInstance();

    /**
     * Passes this object as both listener and callback, which is how onStatusChanged and
     * shouldRetry get called.
     */
    private SyncRequest syncRequest = new SyncRequest(null, this, this, false, false);
    /**
     * Starts empty and is replaced in onHandleIntent; onStatusChanged marks exactly the records
     * held here.
     */
    private ArrayList<TemperatureRecord> pendingRecords = new ArrayList<>();

    public DataSyncService() {
        super(DataSyncService.class.getSimpleName());
    }

    @Override
    public void onStatusChanged(int status, Object result) {
        // The result must be a Boolean for both handled statuses, since a null would fail the
        // unboxing. Status 16 marks only the first pending record and status 17 marks every one; a
        // false result leaves them pending for a later run.
        switch (status) {
            case 16:
                if ((boolean)result)
                    dataStore.markSynced(pendingRecords.get(0));
                break;
            case 17:
                if ((boolean)result)
                    for (TemperatureRecord record : pendingRecords)
                        dataStore.markSynced(record);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldRetry(SyncMessage syncMessage) {
        // Failed sync messages are never retried; records stay pending and are picked up by the
        // next run.
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserProfile profile = appSession.getProfile();
        Device device = deviceRepository.getDevice(appSession.getDeviceId());

        // Without a session profile or a stored device nothing is uploaded.
        if (device == null || profile == null) return;

        // Only rows for this account and profile pair are read, so another profile's records stay
        // untouched.
        pendingRecords = dataStore.getPendingRecords(profile.getAccountId(), profile.getId());

        if (pendingRecords.isEmpty()) return;

        // One record takes the single-record upload call; two or more are sent together in one
        // batch call.
        if (pendingRecords.size() == 1)
            syncManager.uploadRecord(device, profile, pendingRecords.get(0), appSession.getToken(), syncRequest);
        else
            syncManager.uploadRecords(device, profile, pendingRecords, appSession.getToken(), syncRequest);
    }
}
