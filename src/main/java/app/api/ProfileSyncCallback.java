/*
 * Handles the server's profile list for DataRepository.getProfiles. On a remote error it falls
 * back to the local profiles. An empty list removes the local account. Any other list is merged
 * through ProfileMergeCallback.
 */
package app.api;

import androidx.lifecycle.LifecycleOwner;

import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Profile;

import java.util.List;

import app.callback.ListCallback;
import app.error.NetworkError;

class ProfileSyncCallback implements ListCallback<Profile> {
    final LifecycleOwner lifecycleOwner;
    final ListCallback<Profile> callback;
    final DataRepository dataRepository;
    final Account account;


    ProfileSyncCallback(DataRepository dataRepository, LifecycleOwner lifecycleOwner, Account account, ListCallback<Profile> callback) {
        this.dataRepository = dataRepository;
        this.lifecycleOwner = lifecycleOwner;
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onError(NetworkError error) {
        dataRepository.localApi.getProfiles(lifecycleOwner, account, callback);
    }

    @Override
    public void onSuccess(List<Profile> entities) {
        // An empty server list removes the account's local data and reports the empty list.
        if (entities.isEmpty()) {
            dataRepository.localApi.deleteAccount(lifecycleOwner, account, null);
            callback.onSuccess(entities);
        } else {
            dataRepository.localApi.getProfiles(lifecycleOwner, account, new ProfileMergeCallback(this, entities));
        }
    }
}
