/*
 * Edit screen for the signed-in account. The presenter fills the form through the show methods and
 * reads it back through getNickname and getGender when the Save button calls submitEdit. The
 * avatar view is handed to the presenter by two getters, and the phone row opens SignUpActivity to
 * bind a number. One private onClick, attached as a method reference in initViews, routes taps by
 * view id.
 */
package com.brirotro.zalnolia.app.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.SignUpActivity;
import com.brirotro.zalnolia.databinding.ActivityAccountEditBinding;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.presenter.AccountEditPresenter;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import app.mvp.AccountEditPresenting;
import app.mvp.AccountEditView;

import app.session.AccountSession;

public class AccountEditActivity extends PresenterActivity<ActivityAccountEditBinding, AccountEditPresenting>
        implements AccountEditView {

    /**
     * The default avatar image is used both while loading and when the load fails, so an empty or
     * bad source still shows a picture; animation is turned off for the swap.
     */
    @Override
    public void showAvatar(String message) {
        RequestManagerFactory.withFragmentActivity(this)
                .loadString(message)
                .placeholderRes(R.mipmap.ic_avatar_default)
                .errorResource(R.mipmap.ic_avatar_default)
                .dontAnimateRequest()
                .into(binding.ivAvatar);
    }

    @Override
    public void showPhone(String message) {
        binding.etPhone.setText(message);
    }

    @Override
    public void showNickname(String message) {
        binding.etNickname.setText(message);
    }

    @Override
    public void showGender(String message) {
        // Only the exact string "Male" selects rbMale; anything else, including null or a
        // different case such as "male", checks rbFemale.
        if (TextUtils.equals("Male", message)) {
            binding.rgGender.check(R.id.rbMale);
        } else {
            binding.rgGender.check(R.id.rbFemale);
        }
    }

    /**
     * The presenter's onAccountSaved call closes this screen.
     */
    @Override
    public void onAccountSaved() {
        close();
    }

    // Only accounts without a phone number are sent to bind one.
    private void openPhoneBinding() {
        // The account comes from the session's LiveData; if no value has been set yet it is null
        // and the tap does nothing.
        Account account = AccountSession.getInstance(this).getAccountLiveData().getValue();
        if (account != null && TextUtils.isEmpty(account.getPhone())) {
            Intent intent = new Intent(this, SignUpActivity.class);
            // The type extra of 2 is read by SignUpActivity, not by this class.
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * This returns "Male" or "Female", the same strings showGender compares against.
     */
    @Override
    public String getGender() {
        return binding.rbMale.isChecked() ? "Male" : "Female";
    }

    @Override
    public String getNickname() {
        // Text is returned untrimmed, so leading or trailing spaces reach the presenter.
        return binding.etNickname.getText().toString();
    }

    @Override
    public void initViews() {
        binding.ivAvatar.setOnClickListener(this::onClick);
        binding.rlPhone.setOnClickListener(this::onClick);
        binding.btnSave.setOnClickListener(this::onClick);
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_edit;
    }

    @Override
    public AccountEditPresenting createPresenter() {
        return new AccountEditPresenter(this);
    }

    /**
     * getActionView and getAvatarView both hand out the same ivAvatar view.
     */
    @Override
    public View getActionView() {
        return binding.ivAvatar;
    }

    @Override
    public ImageView getAvatarView() {
        return binding.ivAvatar;
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlPhone:
                openPhoneBinding();
                break;
            case R.id.btnSave:
                // Save hands the edited form to the presenter by calling submitEdit().
                presenter.submitEdit();
                break;

        }
    }
}
