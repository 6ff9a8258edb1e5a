/*
 * Handles a password change. The old password, new password and confirmation are checked locally
 * in that order, and each failure shows a toast and stops. When all pass, the three values go to
 * DataRepository.verifyCode, and a success signs the user out of AccountSession. Server results
 * are handed to the main thread before the view is updated.
 */
package com.brirotro.zalnolia.presenter;

import android.text.TextUtils;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;

import ui.base.PresenterActivity;

import app.mvp.BaseView;
import app.mvp.ChangePasswordPresenting;

import app.error.NetworkError;

import app.callback.ResultCallback;

import app.session.AccountSession;

import app.api.DataRepository;

import app.concurrent.AppExecutor;

public class ChangePasswordPresenter extends MVPBasePresenter<BaseView> implements ChangePasswordPresenting {

    public ChangePasswordPresenter(PresenterActivity activity) {
        super(activity);
    }

    @Override
    public void changePassword(String originPasword, String newPassword, String passwordConfirm) {
        if (!checkOldPassword(originPasword)) {
            return;
        }

        if (!checkNewPassword(newPassword, passwordConfirm)) {
            return;
        }

        view.showDefaultLoading();
        // The Integer returned on success is ignored; any success leads to sign-out.
        DataRepository.getInstance(context).verifyCode(owner, originPasword, newPassword, passwordConfirm, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer code) {
                AppExecutor.getInstance().executeOnMainThread(() -> handleSuccess());
            }

            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(() -> handleError(error));
            }

            private void handleError(NetworkError error) {
                view.dismissLoading();
                view.showError(error);
            }

            private void handleSuccess() {
                view.dismissLoading();

                AccountSession session = AccountSession.getInstance(context);
                session.signOut();
            }
        });
    }

    /**
     * Checks in order that the new password is present, has at least 6 characters, that the
     * confirmation is present, and that both are equal. Empty and too-short share one message, so
     * "abc12" (5 characters) gets the same toast as an empty field. "abc123" with confirmation
     * "abc124" passes to the mismatch toast.
     */
    public boolean checkNewPassword(CharSequence password1, CharSequence password2) {
        if (TextUtils.isEmpty(password1)) {
            view.showToastRes(R.string.me_text_input_new_password);
            return false;
        }

        if (password1.length() < 6) {
            view.showToastRes(R.string.me_text_input_new_password);
            return false;
        }

        if (TextUtils.isEmpty(password2)) {
            view.showToastRes(R.string.me_text_confirm_new_password2);
            return false;
        }

        // TextUtils.equals compares characters, so two different CharSequence objects holding the
        // same text match.
        if (!TextUtils.equals(password1, password2)) {
            view.showToastRes(R.string.me_text_confirm_not_match);
            return false;
        }

        return true;
    }

    public boolean checkOldPassword(CharSequence oldPassword) {
        if (TextUtils.isEmpty(oldPassword)) {
            view.showToastRes(R.string.me_text_input_old_password);
            return false;
        }

        return true;
    }
}
