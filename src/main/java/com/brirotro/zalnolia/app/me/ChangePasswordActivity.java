/*
 * Password change form whose only action is onSaveClick, which reads three inputs and passes them
 * to the presenter. The activity implements only BaseView, so no results come back through view
 * methods declared here.
 */
package com.brirotro.zalnolia.app.me;

import android.view.View;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityChangePasswordBinding;
import com.brirotro.zalnolia.presenter.ChangePasswordPresenter;

import app.mvp.BaseView;
import app.mvp.ChangePasswordPresenting;

public class ChangePasswordActivity extends PresenterActivity<ActivityChangePasswordBinding, ChangePasswordPresenting>
        implements BaseView {

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setTitle(R.string.me_text_change_password);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    public ChangePasswordPresenting createPresenter() {
        return new ChangePasswordPresenter(this);
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute calls; initViews sets no
     * listener for it.
     */
    public void onSaveClick(View view) {
        // All three fields are trimmed, so a password of only spaces reaches the presenter as an
        // empty string.
        String oldPass = binding.livOldPass.getText().toString().trim();
        String newPass = binding.livNewPass.getText().toString().trim();
        String confirmPass = binding.livConfirmPass.getText().toString().trim();
        presenter.changePassword(oldPass, newPass, confirmPass);
    }

}
