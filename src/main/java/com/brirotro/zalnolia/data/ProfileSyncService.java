/*
 * Reconciles locally stored user profiles with changes reported by a remote sync service. The
 * constructor loads the active user's device, profile list and pending profiles from the
 * repository, and it builds one SyncRequest that names this service in both listener positions.
 * The first intent handled pushes the pending list. Later responses arrive in handleSyncEvent,
 * where a list of changes is merged into local records and sorted into created, updated and
 * revived queues, and one queue is then drained into upload or sync calls. The AppSession syncing
 * flag is cleared in several of these paths.
 */
package com.brirotro.zalnolia.data;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brirotro.zalnolia.app.files.FilePaths;
import com.brirotro.zalnolia.app.util.ProfileUtils;
import com.brirotro.zalnolia.device.DeviceManager;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.ProfileChange;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.repository.DeviceRepository;
import com.brirotro.zalnolia.repository.DeviceRepositoryFactory;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.sync.message.SyncMessage;
import com.brirotro.zalnolia.sync.message.listener.SyncListener;
import com.brirotro.zalnolia.sync.request.base.ServiceCallback;
import com.brirotro.zalnolia.sync.request.base.SyncRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Implements both SyncListener and ServiceCallback and passes itself into its own SyncRequest in
 * those roles, so responses to the calls it starts come back to handleSyncEvent.
 */
public class ProfileSyncService extends IntentService implements SyncListener, ServiceCallback {

    private final String logTag = ProfileSyncService.class.getSimpleName();

    private DeviceRepository repository;
    private AppSession appState;
    /**
     * Despite its name this holds a Device. It is the owner argument of every repository upload or
     * sync call and the source of the data directory for profile files.
     */
    private Device profile;
    /**
     * Used only by the CREATED branch, where incoming changes are matched against it by MAC
     * address.
     */
    private ArrayList<UserProfile> profileList;
    /**
     * Snapshot taken at construction and sent once, by the first onHandleIntent call.
     */
    private ArrayList<UserProfile> pendingList;
    /**
     * Shared by every upload and sync call this service issues.
     */
    private SyncRequest request;
    /**
     * These three queues are fields, so anything not drained in one pass is still present on the
     * next one.
     */
    private Queue<UserProfile> createdQueue;
    private Queue<UserProfile> updatedQueue;
    private Queue<UserProfile> revivedQueue;
    /**
     * Guards onHandleIntent so the pending list is pushed at most once per service instance.
     */
    private boolean initialSyncDone;

    /**
     * All repository data is loaded here for the user who is active at construction, so a later
     * switch of active user is not reflected in these fields.
     */
    public ProfileSyncService() {
        super(ProfileSyncService.class.getSimpleName());
        repository = DeviceRepositoryFactory.getInstance();
        appState = AppSession.getInstance();
        final int activeUserId = appState.getActiveUserId();
        profile = repository.findDevice(activeUserId);
        profileList = repository.listProfiles(activeUserId);
        pendingList = repository.listPending(activeUserId);
        request = new SyncRequest(null, this, this, false, false);
        createdQueue = new LinkedList<>();
        updatedQueue = new LinkedList<>();
        revivedQueue = new LinkedList<>();
        initialSyncDone = false;
    }

    @Override
    public void handleSyncEvent(int code, Object respObject) {
        // Codes 9 and 512 share one branch, 14 handles a list of changes, and 15 handles a single
        // result. Any other code is ignored.
        switch (code) {
            case 9:
            case 512: {
                // A deleted result only ends syncing. Otherwise the matching local record is
                // stamped with the current time as both local and remote time, marked synced and
                // given status UPDATED.
                final ProfileChange result = (ProfileChange) respObject;
                if (result.isDeleted())
                    appState.setSyncing(false);
                else {
                    final UserProfile fetchedProfile = result.getProfile();
                    final UserProfile profile = repository.findProfile(fetchedProfile.getOwnerId(), fetchedProfile.getProfileId());
                    if (profile != null) {
                        profile.setLocalTime(System.currentTimeMillis());
                        profile.setRemoteTime(System.currentTimeMillis());
                        profile.setSynced(true);
                        profile.setStatus("UPDATED");
                        repository.updateProfile(profile);
                        // Syncing is cleared only when the local record is found. If the lookup
                        // returns null, the flag is left as it was.
                        appState.setSyncing(false);
                    }
                }
                break;
            }
            case 14: {
                // A non-list payload skips all processing and goes straight to the pending log. An
                // empty list breaks out of the outer switch, so that log is skipped too.
                if (respObject instanceof ArrayList) {
                    final ArrayList<UserProfile> changes = (ArrayList<UserProfile>) respObject;
                    if (changes.isEmpty()) break;
                    Log.d(logTag, changes.toString());
                    for (final UserProfile change : changes) {
                        final String status = change.getStatus();
                        // Changes with a null or empty status are skipped, and statuses not listed
                        // below match no case.
                        if (!TextUtils.isEmpty(status))
                            switch (status) {
                                case "ACTIVE":
                                    // Every ACTIVE change is saved. Only a change with a nonzero
                                    // revision gets the stored id and is queued for update, so
                                    // revision 0 means save only.
                                    final long id = repository.saveProfile(change);
                                    if (change.getRevision() != 0) {
                                        change.setId(id);
                                        updatedQueue.add(change);
                                    }
                                    break;
                                case "CREATED":
                                    // Every profile in profileList with the same MAC address is
                                    // merged and set ACTIVE. When both revisions are zero, nothing
                                    // is queued. For example, local 5 and remote 3 queue the
                                    // change as created, with remote time 5 and the local remote
                                    // id, while local 2 and remote 4 queue it as updated.
                                    for (final UserProfile profile : profileList) {
                                        if (change.getMacAddress().equals(profile.getMacAddress())) {
                                            final long localRevision = profile.getRevision();
                                            final long remoteRevision = change.getRevision();
                                            if (localRevision != 0 || remoteRevision != 0)
                                                if (localRevision >= remoteRevision) {
                                                    change.setRemoteTime(localRevision);
                                                    change.setRemoteId(profile.getRemoteId());
                                                    createdQueue.add(change);
                                                } else if (remoteRevision > localRevision)
                                                    updatedQueue.add(change);
                                            // The merge and the save happen whether or not the
                                            // change was queued.
                                            profile.merge(change);
                                            profile.setStatus("ACTIVE");
                                            repository.updateProfile(profile);
                                        }
                                    }
                                    break;
                                case "UPDATED":
                                    // When no profile is active, the change is not merged and the
                                    // record is only set ACTIVE and saved.
                                    final UserProfile profile = repository.findProfile(change.getOwnerId(), change.getProfileId());
                                    if (appState.getActiveProfile() != null) {
                                        // For the active profile in device mode 0 or 1, only the
                                        // monitoring flag is copied. If monitoring turns off, the
                                        // session reapplies and re-announces the profile and the
                                        // device state is reset.
                                        if (profile.getProfileId() == appState.getActiveProfile().getProfileId()) {
                                            if (DeviceManager.getInstance().getMode() == 0 || 1 == DeviceManager.getInstance().getMode()) {
                                                profile.setMonitoring(change.isMonitoring());
                                                if (!profile.isMonitoring()) {
                                                    appState.applyProfile(profile, false);
                                                    appState.notifyProfile(profile, false);
                                                    DeviceManager.getInstance().resetState();
                                                }
                                            } else {
                                                // This break leaves the status switch before the
                                                // save below, so for the active profile in other
                                                // modes the local record is neither changed nor
                                                // stored.
                                                break;
                                            }
                                        } else {
                                            // The migrate call runs only for a record that already
                                            // has a remote id and whose stored MAC differs from
                                            // the incoming one.
                                            if (profile.getRemoteId() != null && !profile.getMacAddress().equals(change.getMacAddress()))
                                                ProfileUtils.migrate(change.getMacAddress(), profile.getMacAddress());
                                            final long localRevision = profile.getRevision();
                                            final long remoteRevision = change.getRevision();
                                            if (localRevision != 0 || remoteRevision != 0)
                                                if (localRevision >= remoteRevision) {
                                                    change.setRemoteTime(localRevision);
                                                    // Unlike the CREATED and REVIVE branches, the remote
                                                    // id here is taken from the change's own MAC
                                                    // address.
                                                    change.setRemoteId(change.getMacAddress());
                                                    createdQueue.add(change);
                                                } else if (remoteRevision > localRevision)
                                                    updatedQueue.add(change);
                                            profile.merge(change);
                                        }
                                    }
                                    profile.setStatus("ACTIVE");
                                    repository.updateProfile(profile);
                                    break;
                                case "DELETED": {
                                    final UserProfile activeProfile = appState.getActiveProfile();
                                    // A deletion aimed at the currently active profile is not
                                    // applied. The session's profile object is merged, marked
                                    // REVIVE and queued to be sent back. Any other target is
                                    // deleted locally.
                                    if (activeProfile != null && activeProfile.getProfileId() == change.getProfileId()) {
                                        activeProfile.merge(change);
                                        activeProfile.setStatus("REVIVE");
                                        revivedQueue.add(activeProfile);
                                    } else {
                                        final UserProfile deletedProfile = repository.findProfile(change.getOwnerId(), change.getProfileId());
                                        repository.deleteProfile(deletedProfile);
                                    }
                                    break;
                                }
                                case "REVIVE": {
                                    final UserProfile deletedProfile = repository.findProfile(change.getOwnerId(), change.getProfileId());
                                    // Both revisions are read before the merge, so the comparison
                                    // below uses the local revision as it was before this change
                                    // was applied.
                                    final long localRevision = deletedProfile.getRevision();
                                    final long remoteRevision = change.getRevision();
                                    deletedProfile.merge(change);
                                    deletedProfile.setStatus("ACTIVE");
                                    if (localRevision != 0 || remoteRevision != 0)
                                        if (localRevision >= remoteRevision) {
                                            change.setRemoteTime(localRevision);
                                            change.setRemoteId(deletedProfile.getRemoteId());
                                            createdQueue.add(change);
                                        } else if (remoteRevision > localRevision)
                                            updatedQueue.add(change);
                                    repository.updateProfile(deletedProfile);
                                    break;
                                }
                            }
                    }
                    // only the first non-empty queue is handled here
                    if (createdQueue.isEmpty()
                            && updatedQueue.isEmpty()
                            && revivedQueue.isEmpty())
                        appState.setSyncing(false);
                    else if (!createdQueue.isEmpty())
                        while (!createdQueue.isEmpty()) {
                            // Each created profile is uploaded together with its payload when a
                            // file exists at the path built from the device data directory and the
                            // profile MAC, and uploaded without it otherwise. This branch leaves
                            // the syncing flag unchanged.
                            final UserProfile profile = createdQueue.remove();
                            // The loop variable shadows the Device field, so the field is reached
                            // through this.profile.
                            final File file = new File(FilePaths.resolve(this.profile.getDataDir(), profile.getMacAddress()), FilePaths.fileName(profile.getMacAddress()));
                            if (file.exists() && file.isFile())
                                repository.uploadProfileWithFile(this.profile, profile, request, ProfileUtils.getPayload(profile));
                            else
                                repository.uploadProfile(this.profile, profile, request);
                        }
                    else if (!updatedQueue.isEmpty()) {
                        // Each updated profile is sent in its own call, and syncing is cleared
                        // right after the calls are issued rather than when their responses
                        // arrive.
                        while (!updatedQueue.isEmpty())
                            repository.syncProfile(this.profile, updatedQueue.remove(), request);
                        appState.setSyncing(false);
                    } else if (!revivedQueue.isEmpty()) {
                        // Revived profiles are collected into one list and sent in a single batch
                        // call.
                        final ArrayList<UserProfile> chunkList = new ArrayList<>();
                        while (!revivedQueue.isEmpty())
                            chunkList.add(revivedQueue.remove());
                        repository.syncProfiles(this.profile, chunkList, request);
                    }
                }
                // Logs the repository's pending list for the device id after every list response,
                // including one that is not a list.
                Log.d(logTag, repository.listPending(this.profile.getId()).toString());
                break;
            }
            case 15: {
                final ProfileChange result = (ProfileChange) respObject;
                // For a deleted result, the stored record's remote id is reset to its own MAC
                // address. Otherwise both its remote and local times are set to 1. In both cases
                // nothing happens if no local record matches.
                if (result.isDeleted()) {
                    final UserProfile profile = result.getProfile();
                    final UserProfile fetchedProfile = repository.findProfile(profile.getOwnerId(), profile.getProfileId());
                    if (fetchedProfile != null) {
                        fetchedProfile.setRemoteId(fetchedProfile.getMacAddress());
                        repository.updateProfile(fetchedProfile);
                    }
                } else {
                    final UserProfile fetchedProfile = result.getProfile();
                    final UserProfile profile = repository.findProfile(fetchedProfile.getOwnerId(), fetchedProfile.getProfileId());
                    if (profile != null) {
                        profile.setRemoteTime(1L);
                        profile.setLocalTime(1L);
                        repository.updateProfile(profile);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean isAccepted(SyncMessage syncMessage) {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!initialSyncDone) {
            Log.e(logTag, pendingList.toString());
            repository.syncProfiles(profile, pendingList, request);
            initialSyncDone = true;
        }
    }
}
