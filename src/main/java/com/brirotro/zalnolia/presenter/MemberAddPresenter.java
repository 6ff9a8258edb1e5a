/*
 * Builds a new member profile from the account, the typed nickname and an optional photo,
 * validates it and saves it through the data repository. readArguments() may supply a starting
 * profile; onViewReady() creates one from the current account when none was given and applies the
 * default age range and gender. addMember() runs the checks in order, stopping at the first
 * failing one with a toast, then saveProfile() uploads it and, on success, registers it locally,
 * announces it on the event bus and closes the screen.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.model.Profile;

import org.greenrobot.eventbus.EventBus;

import ui.base.PresenterActivity;

import java.util.List;

import app.mvp.MemberAddPresenting;
import app.mvp.MemberAddView;

import app.error.NetworkError;

import event.ProfileEvent;

import app.callback.ResultCallback;

import util.TimeUtil;

import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.session.AccountSession;
import app.session.ProfileManager;

import pub.devrel.easypermissions.AppSettingsDialog;

public class MemberAddPresenter extends SelectPhotoPresenter<MemberAddView> implements MemberAddPresenting {

    /**
     * Shared by every step; setGender and setAgeRange write into it, so it must be non-null before
     * they are called.
     */
    private Profile profile;
    /**
     * True when no profiles were cached as the screen opened; then the saved profile also becomes
     * the session's selected one.
     */
    private boolean syncToCache = true;

    public MemberAddPresenter(PresenterActivity activity) {
        super(activity);
    }


    @Override
    public void readArguments(Bundle savedInstanceState) {

        // Reads the "model" key. A null result is replaced in onViewReady() or addMember() only
        // when an account is loaded.
        profile = (Profile) savedInstanceState.getSerializable("model");
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Reads only the current value. If no account is loaded yet, profile keeps whatever
        // readArguments set, possibly null, and no defaults are applied.
        Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();

        if (account != null) {
            if (profile == null) {
                profile = new Profile(account.getAccountId());
            }

            // These defaults are applied even when profile came from the arguments, replacing its
            // gender and, unless the setter throws, its age range.
            setAgeRange(1000);
            setGender("Male");
        }
        List<Profile> profileList = ProfileManager.getInstance(context).getProfilesLiveData().getValue();
        syncToCache = profileList == null || profileList.isEmpty();


    }


    @Override
    public void addMember(String title) {

        if (!checkNickname(title))
            return;

        // Names are compared exactly and case-sensitively against the manager's list; a null list
        // skips this check.
        List<Profile> profileList = ProfileManager.getInstance(context).profiles;

        if (profileList != null) {
            for (Profile item : profileList) {
                if (TextUtils.equals(item.getProfileName(), title)) {
                    view.showToastRes(R.string.add_profile_error_same_name);
                    return;
                }
            }
        }

        // Covers a screen opened before the account was loaded; if there is still no account, the
        // tap does nothing and shows no toast.
        if (profile == null) {
            Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
            if (account == null)
                return;
            profile = new Profile(account.getAccountId());
            setAgeRange(1000);
            setGender("Male");
        }

        profile.setProfileName(title);

        if (!checkAgeRange(profile.getAgeRange()))
            return;

        if (!checkGender(profile.getGender()))
            return;

        // Without a chosen photo the profile keeps whatever head image and sync time it already
        // had.
        if (photoUri != null
        ) {
            profile.setHeadImage(encodeImageToBase64(photoUri));
            profile.setPhotoSyncTime(TimeUtil.now());

        }
        saveProfile();
    }

    public boolean checkAgeRange(Integer integer) {
        if (integer == null) {
            view.showToastRes(R.string.member_add_error_age);
            return false;
        }
        return true;
    }

    public boolean checkGender(String gener) {
        if (TextUtils.isEmpty(gener)) {
            view.showToastRes(R.string.member_add_error_gener);
            return false;
        }
        return true;
    }

    public boolean checkNickname(String title) {
        if (TextUtils.isEmpty(title)) {
            view.showToastRes(R.string.member_text_input_nickname);
            return false;
        }
        return true;
    }

    @Override
    public void setGender(String gender) {

        // A null or empty gender leaves the current gender unchanged.
        if (!TextUtils.isEmpty(gender)) {
            profile.setGender(gender);
        }


    }

    @Override
    public void setAgeRange(Integer ageRange) {

        if (ageRange != null) {
            // Any exception from the setter is swallowed, leaving the previous age range in place.
            try {
                profile.setAgeRange(ageRange);
            } catch (Exception e) {
            }
        }
    }

    private void saveProfile() {

        view.showLoadingDialog(false);
        DataRepository.getInstance(context).updateProfile(lifecycleOwner, profile, new ResultCallback<Profile>() {

            @Override
            public void onSuccess(Profile profile) {

                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        view.dismissLoading();

                        ProfileManager.getInstance(context).addProfile(profile);

                        EventBus.getDefault().post(new ProfileEvent(profile));

                        if (syncToCache) {
                            AccountSession.getInstance(context).selectProfile(profile);
                        }

                        view.close();
                    }
                });
            }

            // close() is not called here, so the screen stays up after the error is shown.
            @Override
            public void onError(NetworkError error) {

                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        view.showError(error);
                    }
                });

            }
        });
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // When the permission is refused, points the user to the app's system settings page with
        // the permission_store rationale.
        new AppSettingsDialog.Builder(activity)
                .setRationale(R.string.permission_store)
                .build()
                .show();
    }
}
