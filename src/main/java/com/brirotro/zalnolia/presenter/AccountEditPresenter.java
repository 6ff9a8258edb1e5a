/*
 * Edits the signed-in account's nickname, gender and avatar. On resume it observes the account
 * LiveData in AccountSession and fills the view. submitEdit checks the nickname, writes the new
 * values into that same session Account object and sends it through DataRepository.createAccount.
 * Server replies are moved to the main thread before the view is touched. A failure restores the
 * old values, and a success republishes the account to the session.
 */
package com.brirotro.zalnolia.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;

import ui.base.PresenterActivity;

import app.mvp.AccountEditPresenting;
import app.mvp.AccountEditView;

import app.error.NetworkError;

import app.session.AccountSession;

import app.api.DataRepository;

import app.concurrent.AppExecutor;

import app.callback.ResultCallback;

public class AccountEditPresenter extends SelectPhotoPresenter<AccountEditView> implements AccountEditPresenting {


    public AccountEditPresenter(PresenterActivity activity) {
        super(activity);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        loadAccount();
    }

    private void loadAccount() {
        AccountSession session = AccountSession.getInstance(context);
        // The observer is tied to owner, so its updates follow that lifecycle; a null account
        // leaves the view unchanged.
        session.getAccountLiveData().observe(owner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                if (account != null) {
                    // An empty or null nickname falls back to the phone number, so the name field
                    // shows something for an account that has a phone.
                    if (TextUtils.isEmpty(account.getNickName())) {
                        view.showNickname(account.getPhone());
                    } else {
                        view.showNickname(account.getNickName());
                    }
                    view.showAvatar(account.getHeadImageUrl());
                    view.showGender(account.getGender());
                    view.showPhone(account.getPhone());
                }
            }
        });
    }

    public boolean checkNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            view.showToastRes(R.string.me_text_input_nickname);
            return false;
        }

        return true;
    }

    @Override
    public void submitEdit() {
        String nickName = view.getNickname();
        boolean isOk = checkNickname(nickName);
        if (!isOk) {
            return;
        }
        // Gender is not checked; whatever the view returns is sent.
        String sex = view.getGender();

        AccountSession session = AccountSession.getInstance(context);
        // getValue returns the session's own Account instance, so the setters below change the
        // shared object before the server answers. A null value ends the submit with no message.
        Account account = session.getAccountLiveData().getValue();
        if (account == null) {
            return;
        }

        // The old values are captured before any change so that handleError can undo the in-place
        // edit.
        final String oldNickName = account.getNickName();
        final String oldGender = account.getGender();
        final String oldHeadImageUrl = account.getHeadImageUrl();

        account.setNickName(nickName);
        account.setGender(sex);

        // The avatar changes only when a photo was picked, using the photoUri inherited from
        // SelectPhotoPresenter; the local URI string is what gets sent, and otherwise the old URL
        // stays.
        if (photoUri != null) {
            account.setHeadImageUrl(photoUri.toString());
        }

        view.showDefaultLoading();
        DataRepository.getInstance(context).createAccount(owner, account, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account o) {
                // The server's returned Account o is not used; the locally edited account is what
                // gets published.
                AppExecutor.getInstance().executeOnMainThread(() -> handleSuccess(account));
            }

            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(() -> handleError(error));
            }

            private void handleError(NetworkError error) {
                account.setNickName(oldNickName);
                account.setGender(oldGender);
                account.setHeadImageUrl(oldHeadImageUrl);
                view.dismissLoading();
                view.showError(error);
            }

            private void handleSuccess(Account userInfo) {
                view.dismissLoading();

                AccountSession session = AccountSession.getInstance(context);
                session.postAccount(userInfo);

                view.onAccountSaved();
            }
        });
    }
}
