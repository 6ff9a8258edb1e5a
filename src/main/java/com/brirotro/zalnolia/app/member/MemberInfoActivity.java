/*
 * Shows and edits an existing profile through a ProfileInfoPresenter. Taps on the avatar, age row,
 * gender row and temperature field are forwarded to the presenter. The save menu item passes the
 * trimmed nickname to saveNickname. The presenter calls back into showAvatar, showAgeRange,
 * showGender and showNickname to fill the screen. createIntent carries the profile in the intent
 * under "profile".
 */
package com.brirotro.zalnolia.app.member;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityProfileInfoBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.presenter.ProfileInfoPresenter;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import app.mvp.ProfileInfoPresenting;
import app.mvp.ProfileInfoView;

import app.session.AccountSession;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class MemberInfoActivity extends PresenterActivity<ActivityProfileInfoBinding, ProfileInfoPresenting> implements ProfileInfoView, View.OnClickListener {

    public static Intent createIntent(Context context,Profile profile){
        Intent intent = new Intent(context,MemberInfoActivity.class);
        intent.putExtra("profile",profile);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile_info;
    }

    @Override
    public void initData() {
        binding.ivAvatar.setOnClickListener(this);
        binding.rlAge.setOnClickListener(this);
        binding.rlGenel.setOnClickListener(this);
        binding.tvTemperature.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // toolbar comes from the base class, and the menu must be inflated here before its save
        // item can be clicked.
        toolbar.inflateMenu(R.menu.member_info);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.save) {
                    presenter.saveNickname(binding.etNickname.getText().toString().trim());
                }
                // Returns false even after a save, so the click is reported as not consumed.
                return false;
            }
        });
    }

    @Override
    public ProfileInfoPresenting createPresenter() {
        return new ProfileInfoPresenter(this);
    }

    @Override
    public ImageView getAvatarView() {
        return binding.ivAvatar;
    }

    @Override
    public void showAvatar(Profile profile) {
        ImageRequestBuilder<Drawable> requestBuilder;
        // The avatar loads from the head URL only when the photo sync time is positive. Otherwise
        // the default avatar shows.
        if (profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0) {
            // The avatar URL needs the account token as an Authorization header
            GlideUrl authenticatedGlideUrl = new GlideUrl(profile.getHeadUrl(), new LazyHeaders
                    .Builder()
                    .addHeader("Authorization", AccountSession.getToken())
                    .build());
            // Placeholder and error both use the default avatar, so a failed download looks the
            // same as having no photo.
            requestBuilder = RequestManagerFactory.withFragmentActivity(this)
                    .loadObject(authenticatedGlideUrl)
                    .placeholderRes(R.mipmap.ic_avatar_default)
                    .errorResource(R.mipmap.ic_avatar_default);
        } else {
            requestBuilder = RequestManagerFactory.withFragmentActivity(this)
                    .loadResource(R.mipmap.ic_avatar_default);
        }
        // Both branches end here, with animation turned off and ivAvatar as the target.
        requestBuilder.dontAnimateRequest()
                .into(binding.ivAvatar);
    }

    /**
     * showAgeRange fills tvAge, showGender fills tvgenel, and showNickname fills the nickname
     * field.
     */
    @Override
    public void showAgeRange(String ageRange) {
        binding.tvAge.setText(ageRange);
    }

    @Override
    public void showGender(String gender) {
        binding.tvgenel.setText(gender);
    }

    @Override
    public void showNickname(String nickname) {
        binding.etNickname.setText(nickname);
    }

    @Override
    public View getActionView() {
        // The action view is the head row rlHead, unlike getAvatarView, which returns ivAvatar.
        return binding.rlHead;
    }

    /**
     * Each of the four views wired in initData maps to one presenter call. tvTemperature opens the
     * history.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivAvatar:
                presenter.openPhoto();
                break;
            case R.id.rlAge:
                presenter.selectAgeRange();
                break;
            case R.id.rlGenel:
                presenter.selectGender();
                break;
            case R.id.tvTemperature:
                presenter.openHistory();
                break;
        }
    }
}
