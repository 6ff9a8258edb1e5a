/*
 * Runs the second step of a password reset: it takes the area code, phone and SMS code passed on
 * by the first step, checks the new password and its confirmation, and sends all of them through
 * registerAccount. On success the user goes to sign-in with the phone from the extras.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;

import app.api.DataRepository;
import ui.base.PresenterActivity;
import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.mvp.ForgotPassword2Presenting;
import app.mvp.ForgotPassword2View;
import app.error.NetworkError;

public class ForgotPassword2Presenter extends MVPBasePresenter<ForgotPassword2View> implements ForgotPassword2Presenting {
    /**
     * Set only in readArguments; an absent extra leaves null, which is passed to the repository as
     * it is.
     */
    private String areaCode;
    private String phone;
    private String smsCode;

    public ForgotPassword2Presenter(PresenterActivity responder) {
        super(responder);
    }

    @Override
    public void readArguments(Bundle extras) {
        areaCode = extras.getString("area");
        phone = extras.getString("phone");
        smsCode = extras.getString("sms");
    }
      //confirm password
    public boolean validatePasswords(String password, String confirmPassword) {
        // Checks run in order: password, then confirmation, then equality. For example, "abc123"
        // against "abc124" passes both length checks and fails only at the equality step.
        if (!isPasswordValid(password)) {
            return false;
        }
        if (!isConfirmPasswordValid(confirmPassword)) {
            return false;
        }
        if (!TextUtils.equals(password, confirmPassword)) {
            view.showToastRes(R.string.forgot_hint_new_pass_confirm2);
            return false;
        }
        return true;
    }

    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showToastRes(R.string.login_hint_pass);
            return false;
        } else if (password.length() < 6) {
            view.showToastRes(R.string.forgot_hint_new_pass);
            return false;
        }
        return true;
    }

    public boolean isConfirmPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showToastRes(R.string.login_hint_pass);
            return false;
        } else if (password.length() < 6) {
            view.showToastRes(R.string.forgot_hint_new_pass);
            return false;
        }
        return true;
    }

    @Override
    public void onSubmit(String password, String confirmPassword) {
        if (!validatePasswords(password, confirmPassword)) {
            return;
        }
        view.showDefaultLoading();
        DataRepository instance = DataRepository.getInstance(context);
        // The confirmation is sent along with the password, even though the two were already
        // checked as equal.
        instance.registerAccount(lifecycleOwner, areaCode, phone, smsCode, password, confirmPassword, new ResultCallback<Integer>() {
            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        view.showToast(error.getMessage());
                    }
                });
            }

            @Override
            public void onSuccess(Integer integer) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        // Passes the phone from the first step's extras, not anything typed on
                        // this screen.
                        view.goToSignIn(phone);
                    }
                });
            }
        });
    }
}
