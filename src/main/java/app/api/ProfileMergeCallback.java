/*
 * Merges freshly fetched remote profiles with the locally stored ones, keeps the device-only
 * settings from the local copies, stores the merged list and reports it.
 */
package app.api;

import androidx.core.util.ObjectsCompat;

import com.brirotro.zalnolia.model.Profile;

import java.util.List;

import app.callback.ListCallback;
import app.error.NetworkError;

class ProfileMergeCallback implements ListCallback<Profile> {
    final ProfileSyncCallback syncCallback;
    final List remoteProfiles;

    ProfileMergeCallback(ProfileSyncCallback syncCallback, List remoteProfiles) {
        this.syncCallback = syncCallback;
        this.remoteProfiles = remoteProfiles;
    }

    @Override
    public void onError(NetworkError error) {
        // If the local read fails, the remote list is reported without merging or storing.
        syncCallback.callback.onSuccess(remoteProfiles);
    }

    @Override
    public void onSuccess(List<Profile> localProfiles) {
        for (Profile remoteProfile : (List<Profile>) remoteProfiles) {
            remoteProfile.setAccountId(syncCallback.account.getAccountId());
            for (Profile localProfile : localProfiles) {
                // Profiles match on profileId. The local row id and alert, display and image
                // settings are copied onto the remote object, so the stored row is overwritten in
                // place with the local preferences kept.
                if (ObjectsCompat.equals(remoteProfile.getProfileId(), localProfile.getProfileId())) {
                    remoteProfile.setId(localProfile.getId());
                    remoteProfile.setWarnEnable(localProfile.getWarnEnable());
                    remoteProfile.setAlertThresholdMax(localProfile.getAlertThresholdMax());
                    remoteProfile.setAlertThresholdMin(localProfile.getAlertThresholdMin());
                    remoteProfile.setAlertInterval(localProfile.getAlertInterval());
                    remoteProfile.setTemperatureShowType(localProfile.getTemperatureShowType());
                    remoteProfile.setHeadImage(localProfile.getHeadImage());
                }
            }
        }
        // The write takes a null callback, so the caller is answered without waiting for it.
        syncCallback.dataRepository.localApi.bindProfiles(syncCallback.lifecycleOwner, syncCallback.account, remoteProfiles, null);
        syncCallback.callback.onSuccess(remoteProfiles);
    }
}
