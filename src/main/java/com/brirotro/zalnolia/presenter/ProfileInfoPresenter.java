/*
 * Lets the user edit one profile's nickname, avatar, age range and gender, keeping a saved copy
 * (originalProfile) and a working copy (editProfile). readArguments must run before
 * bindActionView, because the working copy is created only there. Age range and gender changes
 * touch only the working copy and the view, and they reach the server when a nickname save or an
 * avatar upload sends the whole working copy. After either request succeeds, the saved copy
 * becomes a clone of the working copy and ProfileManager is updated. The avatar path starts in
 * SelectPhotoPresenter and arrives here through the startCrop override.
 */
package com.brirotro.zalnolia.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.ObjectsCompat;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.member.MemberHistoryFatherActivity;
import com.brirotro.zalnolia.app.memo.PhotoViewActivity;
import com.brirotro.zalnolia.model.Profile;

import app.api.DataRepository;

import ui.base.PresenterActivity;

import app.callback.ResultCallback;

import app.concurrent.AppExecutor;

import app.error.NetworkError;

import app.mvp.ProfileInfoPresenting;
import app.mvp.ProfileInfoView;

import app.session.ProfileManager;

import util.TimeUtil;

import app.callback4.MainThreadCallback;

import java.io.File;
import java.util.List;

public class ProfileInfoPresenter  extends SelectPhotoPresenter<ProfileInfoView> implements ProfileInfoPresenting {

    /**
     * originalProfile holds the state last known to be saved; editProfile collects unsaved edits
     * and is the object sent in both requests.
     */
    private Profile originalProfile , editProfile;


    public ProfileInfoPresenter(PresenterActivity activity) {
        super(activity);
    }

    @Override
    public void bindActionView() {
        super.bindActionView();
        // Every field is filled from the working copy, which right after readArguments equals the
        // profile passed in.
        view.showNickname(editProfile.getProfileName());
        view.showAvatar(editProfile);
        view.showAgeRange(editProfile.formatAgeRange(context));
        view.showGender(editProfile.formatGender(context));
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        originalProfile = (Profile) bundle.getSerializable("profile");
        // Cloning keeps edits off the passed-in profile, so originalProfile still reflects the
        // saved state until a request succeeds.
        editProfile = originalProfile.clone();

    }

    @Override
    public void startCrop() {
        super.startCrop();
        // Runs after super has shown the circle-cropped photo, so the avatar changes on screen
        // before the upload finishes.
        uploadProfile();
    }

    private void uploadProfile() {
        // The image is sent two ways: as Base64 text on the profile (null if the bitmap can't be
        // read) and as the file at photoUri's path.
        editProfile.setHeadImage(encodeImageToBase64(photoUri));
        editProfile.setPhotoSyncTime(TimeUtil.now());
        view.showLoadingDialog(false);
        File uploadFile = new File(photoUri.getPath());
        DataRepository.getInstance(context)
                .uploadProfileImage(lifecycleOwner, editProfile, uploadFile, new MainThreadCallback(lifecycleOwner) {
                    // MainThreadCallback is given the lifecycle owner, and these handlers touch
                    // the view directly without posting to the main thread as saveNickname does.
                    @Override
                    public void handleResult(NetworkError error) {
                        view.dismissLoading();
                        view.showError(error);
                    }

                    @Override
                    public void handleCompleted() {
                        view.dismissLoading();
                        // Cloning again keeps later edits to editProfile out of the saved copy.
                        originalProfile = editProfile.clone();
                        ProfileManager.getInstance(context).updateProfile(editProfile);
                        view.showToastRes(R.string.me_text_update_ok);
                    }
                });
    }

    @Override
    public void selectAgeRange() {
        String[] times = new String[]{
                context.getString(R.string.member_text_age_area1), context.getString(R.string.member_text_age_area2),
                context.getString(R.string.member_text_age_area3), context.getString(R.string.member_text_age_area4)
        };
        new AlertDialog.Builder(context).setTitle(R.string.member_text_age_area)
                .setItems(times, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog positions 0 to 3 map in order to AGE_1 to AGE_4; for example,
                        // tapping the third entry stores AGE_3. The view is then refreshed from
                        // the profile's own formatting, not from the tapped label.
                        if (which == 0) {
                            editProfile.setAgeRange(Profile.AGE_1);
                        } else if (which == 1) {
                            editProfile.setAgeRange(Profile.AGE_2);
                        } else if (which == 2) {
                            editProfile.setAgeRange(Profile.AGE_3);
                        } else if (which == 3) {
                            editProfile.setAgeRange(Profile.AGE_4);
                        }
                        view.showAgeRange(editProfile.formatAgeRange(context));
                    }
                }).show();
    }

    @Override
    public void selectGender() {
        String[] times = new String[]{
                context.getString(R.string.member_text_male),context.getString(R.string.member_text_female)

        };
        new AlertDialog.Builder(context).setTitle(R.string.member_text_gender)
                .setItems(times, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the fixed values "Male" and "Female", not the localized labels
                        // shown in the dialog.
                        if (which == 0) {
                            editProfile.setGender("Male");
                        } else if (which == 1) {
                            editProfile.setGender("Female");
                        }


                        view.showGender(editProfile.formatGender(context));
                    }
                }).show();
    }

    @Override
    public void openHistory() {
        // Uses the saved copy, so history opens for the profile as last stored, without unsaved
        // edits.
        Intent intent = MemberHistoryFatherActivity.createIntent(context,originalProfile);
        view.startActivity(intent);
    }

    @Override
    public void openPhoto() {
        // Uses the working copy, so an avatar just picked is the one shown.
        Intent intent = PhotoViewActivity.createIntentFromProfile(context, editProfile);
        view.startActivity(intent);
    }

    @Override
    public void saveNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            view.showToastRes(R.string.me_text_input_nickname);
            return;
        }

        // Rejects a name already used by a different profile; a profile keeping its own name
        // passes because its id matches. With no profile list loaded, the duplicate check is
        // skipped.
        List<Profile> profileList = ProfileManager.getInstance(context).profiles;
        if(profileList!=null){
            for (Profile pro : profileList){
                if (!ObjectsCompat.equals(pro.getProfileId(), editProfile.getProfileId())) {
                    if(TextUtils.equals(pro.getProfileName(),nickname)){
                        view.showToastRes(R.string.add_profile_error_same_name);
                        return;
                    }
                }
            }

        }


        // The name is set only after both checks pass, so a rejected name leaves editProfile
        // unchanged.
        editProfile.setProfileName(nickname);
        view.showLoadingDialog(false);
        DataRepository.getInstance(context).saveProfile(lifecycleOwner, editProfile, new ResultCallback<Profile>() {
            @Override
            public void onError(NetworkError error) {
                // Both outcomes are posted to the main thread with AppExecutor before the view is
                // touched.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        view.showError(error);
                    }
                });
            }

            @Override
            public void onSuccess(Profile profile) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        originalProfile = editProfile.clone();
                        // The session is updated with the profile returned by the server, while
                        // originalProfile is cloned from the local working copy.
                        ProfileManager.getInstance(context).updateProfile(profile);
                        view.showToastRes(R.string.me_text_update_ok);
                    }
                });
            }
        });
    }
}
