/*
 * Caches the current account's profiles as a list, an id-keyed SparseArray and a lazily created
 * LiveData, in an application-context singleton. fetchProfiles loads the list for AccountSession's
 * account through DataRepository, replaces both caches, and then reselects the profile whose id is
 * stored under "profileId" or falls back to the first. An empty list stops temperature sync,
 * disconnects the device and deselects the profile. startSync repeats the fetch every 30 minutes
 * on a Timer thread until stopSync; addProfile, removeProfile and updateProfile edit both caches
 * and repost the list.
 */
package app.session;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.MutableLiveData;

import app.api.DataRepository;
import app.ble2.TemperatureSyncManager;
import app.error.NetworkError;
import app.device3.DeviceManager;
import app.callback.ListCallback;

import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 账号下 profile 列表的获取、缓存与定时同步
 */
public class ProfileManager {

    private static volatile ProfileManager instance;
    /**
     * Must stay in step with profilesById; fetchProfiles swaps in the repository's list, and
     * volatile covers only this reference, not the list's contents.
     */
    public volatile List<Profile> profiles = new ArrayList<>();
    public volatile SparseArray<Profile> profilesById = new SparseArray<>();

    private Context context;

    /**
     * Created on first getProfilesLiveData call, which also starts a fetch.
     */
    private MutableLiveData<List<Profile>> profilesLiveData;

    /**
     * Non-null exactly while syncing, which is how startSync avoids a second timer.
     */
    private Timer syncTimer;

    private ProfileManager(Context context) {
        this.context = context;
    }

    public static ProfileManager getInstance(Context context) {
        if(instance == null) {
            synchronized (ProfileManager.class) {
                if (instance == null) {
                    instance = new ProfileManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //添加profile
    public void addProfile(Profile profile){
        // Duplicate ids are not checked: the map entry is replaced while the list gains a second
        // entry.
        profiles.add(profile);
        profilesById.put(profile.getProfileId(), profile);
        // The same list instance is posted, so observers receive the mutated list itself.
        getProfilesLiveData().postValue(profiles);
    }

    public void stopSync() {
        if(syncTimer != null) {
            // cancel stops later runs; a run already in progress still finishes.
            syncTimer.cancel();
            syncTimer = null;
        }
    }

    //删除profile
    public void removeProfile(Profile profile) {
        // Matches by name, not id, and removes only the first match (two null names count as
        // equal); the map entry is removed by the argument's id, and the list is reposted even
        // when nothing matched.
        if (profiles.isEmpty()) {
            return;
        }
        int idx = -1;
        for(int i = 0; i < profiles.size(); i ++) {
            if(TextUtils.equals(profiles.get(i).getProfileName(), profile.getProfileName())) {
                idx = i;
                break;
            }
        }
        if(idx >= 0) {
            profiles.remove(idx);
            profilesById.remove(profile.getProfileId());
        }
        getProfilesLiveData().postValue(profiles);
    }

    /**
     * Returns null for an id not in the last loaded or added set.
     */
    public Profile getProfile(int profileId) {
        return profilesById.get(profileId);
    }

    //开始找病人
    public void fetchProfiles() {

        // Without a loaded account nothing is fetched.
        Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();

        if(account == null) {
            return;
        }

        DataRepository.getInstance(context).getProfiles(null, account, new ListCallback<Profile>() {
            @Override
            public void onSuccess(List<Profile> objects) {

                // Re-checked because signOut may run while the request is pending; this keeps a
                // late response from refilling the caches after logout.
                if(AccountSession.getInstance(context).getAccountLiveData().getValue() == null) {
                    return;
                }
                profiles = objects;

                // Created directly, not through getProfilesLiveData, so no nested fetch starts.
                if(profilesLiveData == null) {
                    profilesLiveData = new MutableLiveData<>();
                }
                getProfilesLiveData().postValue(objects);
                if (objects.isEmpty()) {
                    profilesById.clear();
                    TemperatureSyncManager.getInstance(context).stop();
                    DeviceManager.getInstance(context).disconnect();
                    AccountSession.getInstance(context).removeProfile();
                }else {

                    profilesById.clear();
                    for (Profile profile : objects) {
                        profilesById.put(profile.getProfileId(),profile);
                    }
                    // -1, the default, means no profile was selected before.
                    int selectedId = PreferenceManager.getDefaultSharedPreferences(context).getInt("profileId", -1);

                    if(selectedId >= 0) {
                        boolean hasExist = false;
                        for(Profile profile : objects) {
                            if(ObjectsCompat.equals(selectedId, profile.getProfileId())) {
                                AccountSession.getInstance(context).selectProfile(profile);
                                hasExist = true;
                                break;
                            }
                        }
                        // When the saved id is present it stays selected; otherwise control falls
                        // through to the first profile.
                        if(hasExist) {
                            return;
                        }
                    }

                    // For a saved id 7 and loaded ids [3, 5], profile 3 is selected and 3 is
                    // stored as the new profileId.
                    Profile profile = objects.get(0);
                    AccountSession.getInstance(context).selectProfile(profile);

                }
            }

            @Override
            public void onError(NetworkError errorMessage) {
            }
        });
    }

    /**
     * add, remove and update call this too, so any of them can start a fetch when the LiveData
     * does not exist yet.
     */
    public MutableLiveData<List<Profile>> getProfilesLiveData() {
        if(profilesLiveData == null) {
            profilesLiveData = new MutableLiveData<>();
            fetchProfiles();
        }
        return profilesLiveData;
    }

    public void clearProfiles() {
        // Posting null keeps observers attached while both caches are emptied.
        if(profilesLiveData != null) {
            profilesLiveData.postValue(null);
        }
        profilesById.clear();
        profiles.clear();
    }

    public void startSync() {
        if(syncTimer != null) {
            return;
        }
        // Timer runs fetchProfiles on its own background thread, which is why results are
        // delivered with postValue.
        syncTimer = new Timer("Profile同步");
        // 30 * 60 * 1000 = 1,800,000 ms, so the first fetch comes 30 minutes after start, not at
        // once, and then repeats every 30 minutes.
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                fetchProfiles();
            }
        }, 30 * 60 * 1000, 30 * 60 * 1000);
    }

    public void updateProfile(Profile profile) {
        // Matches by id; when no id matches, the list is unchanged but is still reposted.
        for(int i = 0; i < profiles.size(); i ++) {
            if(ObjectsCompat.equals(profiles.get(i).getProfileId(), profile.getProfileId())) {
                profiles.set(i, profile);
                profilesById.put(profile.getProfileId(), profile);
                break;
            }
        }
        getProfilesLiveData().postValue(profiles);
        Profile cur = AccountSession.getInstance(context).getProfileLiveData().getValue();
        // Reselecting pushes the new data to AccountSession's profile LiveData when the updated
        // profile is the selected one.
        if(profile != null && cur != null && ObjectsCompat.equals(cur.getProfileId(), profile.getProfileId())) {
            AccountSession.getInstance(context).selectProfile(profile);
        }
    }
}
