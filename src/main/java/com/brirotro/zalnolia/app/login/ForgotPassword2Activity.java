/*
 * Second step of password recovery: the user types a new password twice and submits it. Each field
 * has its own visibility flag. Tapping a field's right icon flips that flag, and the matching
 * update method switches the input type between masked and plain text. btOk passes both trimmed
 * values to ForgotPassword2Presenter, and goToSignIn opens sign-in in a new, cleared task with the
 * phone number attached.
 */
package com.brirotro.zalnolia.app.login;

import ui.base.PresenterActivity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentForgotPass2Binding;
import com.brirotro.zalnolia.presenter.ForgotPassword2Presenter;

import app.mvp.ForgotPassword2Presenting;
import app.mvp.ForgotPassword2View;

public class ForgotPassword2Activity extends PresenterActivity<ContentForgotPass2Binding, ForgotPassword2Presenting>
        implements ForgotPassword2View, View.OnClickListener {

    /**
     * Both flags start false, so loadData masks both fields.
     */
    private boolean passVisible = false;
    private boolean confirmPassVisible = false;

    /**
     * Hides both right icons and applies the masked input types, so the screen starts with no
     * icons and hidden text.
     */
    @Override
    public void loadData() {
        super.loadData();
        binding.livPass.updateRightIcon(false);
        binding.livPass2.updateRightIcon(false);
        updatePassInputType();
        updateConfirmPassInputType();
    }

    @Override
    public void initViews() {
        // Here the right icon toggles visibility instead of clearing the field.
        binding.livPass.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePassVisible();
            }
        });
        binding.livPass.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.livPass.updateRightIcon(editable.length() > 0);
            }
        });
        binding.livPass2.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleConfirmPassVisible();
            }
        });
        binding.livPass2.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                binding.livPass2.updateRightIcon(editable.length() > 0);
            }
        });
        binding.btOk.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Example: the first tap sets passVisible to true and shows plain text; a second tap sets it
     * to false and masks the text again.
     */
    public void togglePassVisible() {
        passVisible = !passVisible;
        updatePassInputType();
    }

    public void toggleConfirmPassVisible() {
        confirmPassVisible = !confirmPassVisible;
        updateConfirmPassInputType();
    }

    @Override
    public ForgotPassword2Presenting createPresenter() {
        return new ForgotPassword2Presenter(this);
    }

    // Shows the password in plain text only while it is toggled visible
    public void updatePassInputType() {
        // A password variation only takes effect together with TYPE_CLASS_TEXT, so each branch
        // sets both flags.
        if (!passVisible) {
            binding.livPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            binding.livPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * Same switch as updatePassInputType, driven by confirmPassVisible for the second field.
     */
    public void updateConfirmPassInputType() {
        if (!confirmPassVisible) {
            binding.livPass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            binding.livPass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    @Override
    public void goToSignIn(String phone) {
        Intent intent = new Intent(this, SignInActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only with FLAG_ACTIVITY_NEW_TASK, and together they
        // remove every activity in the task, so back cannot return to the recovery screens.
        // setFlags replaces any earlier flags before addFlags adds NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_forgot_pass2;
    }

    private void submitNewPassword() {
        String pass = binding.livPass.getText().toString().trim();
        String pass2 = binding.livPass2.getText().toString().trim();
        // Whether the two entries match is not checked here; both trimmed values go to the
        // presenter.
        presenter.onSubmit(pass, pass2);
    }

    @Override
    public void onClick(View view) {
        // btOk is the only view given this listener.
        if (view.getId() == R.id.btOk) {
            submitNewPassword();
        }
    }
}
