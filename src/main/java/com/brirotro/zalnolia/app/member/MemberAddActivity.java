/*
 * Collects a new member's nickname, age range and gender and hands them to a MemberAddPresenter.
 * Radio changes call setAgeRange and setGender as they happen. btOk passes the trimmed nickname to
 * addMember, and the info icon opens TemperatureGuideActivity. The back arrow and finish both read
 * the ProfileManager profile list. While that list is null or empty, the back arrow is hidden and
 * finish does nothing, so the screen stays until a profile exists.
 */
package com.brirotro.zalnolia.app.member;

import ui.base.PresenterActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.me.TemperatureGuideActivity;
import com.brirotro.zalnolia.databinding.ActivityMemberAddBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.presenter.MemberAddPresenter;

import app.mvp.MemberAddPresenting;
import app.mvp.MemberAddView;

import java.util.List;

import app.session.ProfileManager;

public class MemberAddActivity extends PresenterActivity<ActivityMemberAddBinding, MemberAddPresenting> implements MemberAddView, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_add;
    }

    @Override
    public void initData() {
        // The age buttons are spread over rgAge1 and rgAge2, so both groups share this listener.
        binding.rgAge1.setOnCheckedChangeListener(this);
        binding.rgAge2.setOnCheckedChangeListener(this);
        binding.rgGender.setOnCheckedChangeListener(this);
        binding.btOk.setOnClickListener(this);
        binding.ivInfo.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        boolean show = false;
        // This is the current LiveData value, which can be null if nothing has been posted yet.
        List<Profile> profileList = ProfileManager.getInstance(this).getProfilesLiveData().getValue();
        if (profileList != null && !profileList.isEmpty()) {
            show = true;
        }
        binding.titleBar.setShowBack(show);
    }

    @Override
    public MemberAddPresenting createPresenter() {
        return new MemberAddPresenter(this);
    }

    @Override
    public ImageView getAvatarView() {
        return binding.ivAvatar;
    }

    @Override
    public View getActionView() {
        // Returns the same view as getAvatarView.
        return binding.ivAvatar;
    }

    @Override
    public void close() {
        // RESULT_OK is set before the base close runs.
        setResult(RESULT_OK);
        super.close();
    }

    @Override
    public void finish() {
        // Checked at each call instead of cached. With no profiles the call is swallowed, and once
        // the list holds a profile the next finish goes through.
        List<Profile> profileList = ProfileManager.getInstance(this).getProfilesLiveData().getValue();
        if (profileList != null && !profileList.isEmpty()) {
            super.finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case acts only if its button is now checked, so events for unchecked buttons change
        // nothing. rbAge4 clears rgAge1, while rbAge1 to rbAge3 clear rgAge2. The -1 that
        // clearCheck reports matches no case.
        switch (checkedId) {
            case R.id.rbAge1:
                if (binding.rbAge1.isChecked()) {
                    presenter.setAgeRange(Profile.AGE_1);
                    binding.rgAge2.clearCheck();
                }
                break;
            case R.id.rbAge2:
                if (binding.rbAge2.isChecked()) {
                    presenter.setAgeRange(Profile.AGE_2);
                    binding.rgAge2.clearCheck();
                }
                break;
            case R.id.rbAge3:
                if (binding.rbAge3.isChecked()) {
                    presenter.setAgeRange(Profile.AGE_3);
                    binding.rgAge2.clearCheck();
                }
                break;
            case R.id.rbAge4:
                if (binding.rbAge4.isChecked()) {
                    presenter.setAgeRange(Profile.AGE_4);
                    binding.rgAge1.clearCheck();
                }
                break;
            case R.id.rbGender1:
                if (binding.rbGender1.isChecked()) {
                    // The gender goes to the presenter as the literal strings Male and Female.
                    presenter.setGender("Male");
                }
                break;
            case R.id.rbGender2:
                if (binding.rbGender2.isChecked()) {
                    presenter.setGender("Female");
                }
                break;
        }
    }

    private void submitMember() {
        // Surrounding spaces are trimmed, and an empty name still reaches addMember.
        String inputStr = binding.etNickname.getText().toString().trim();
        presenter.addMember(inputStr);
    }

    private void openTemperatureGuide() {
        startActivity(TemperatureGuideActivity.createIntent(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btOk:
                submitMember();
                break;
            case R.id.ivInfo:
                openTemperatureGuide();
                break;
        }
    }
}
