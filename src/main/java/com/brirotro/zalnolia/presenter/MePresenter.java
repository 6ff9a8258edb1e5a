/*
 * Drives the profile screen's sign-out and account header. logout() asks for confirmation, then
 * shows a loading indicator, fires a ping, waits one second on a new thread and signs out on the
 * main thread. onViewReady() starts loadUserInfo(), whose observer redraws the header and the
 * phone or password options each time the session's account changes, for as long as lifecycleOwner
 * is active.
 */
package com.brirotro.zalnolia.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Observer;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;

import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.mvp.MeView;
import app.mvp.MePresenting;
import app.session.AccountSession;
import ui.base.BaseFragment;

public class MePresenter extends MVPBasePresenter<MeView> implements MePresenting {

    public MePresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }


    @Override
    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.me_logout_dialog_message);
        // Only the positive button starts sign-out; the negative button has no listener, so it
        // just closes the dialog.
        builder.setPositiveButton(R.string.me_logout_dialog_queit, (dialog, which) -> {

            view.showDefaultLoading();
            // Its result is not awaited: sign-out is timed by the one-second sleep below, not by
            // this call.
            DataRepository.getInstance(context).ping(lifecycleOwner, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The view and session are touched only on the main thread; an interrupted
                    // sleep still reaches this step, only sooner.
                    AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            view.dismissLoading();
                            AccountSession.getInstance(context).signOut();

                        }
                    });

                }
            }).start();


        });
        builder.setNegativeButton( R.string.cancel, null);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        loadUserInfo();
    }

    private void loadUserInfo() {
        AccountSession.getInstance(context).getAccountLiveData().observe(lifecycleOwner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                if (account != null) {
                    // Login type 3 with no phone offers phone binding, and with a phone hides
                    // password change; type 2 shows password change; any other or null type
                    // changes neither.
                    if (ObjectsCompat.equals(account.getLoginType(),3)) {
                        if (TextUtils.isEmpty(account.getPhone())) {
                            view.showBindPhone();
                        } else {
                            view.hideChangePassword();
                        }

                    } else if (ObjectsCompat.equals(account.getLoginType(),2)) {
                        view.showChangePassword();
                    }

                    // The header falls back to the phone number when the nickname is empty.
                    if (TextUtils.isEmpty(account.getNickName())) {
                        view.showAccount(account.getHeadImageUrl(), account.getPhone());
                    } else

                        view.showAccount(account.getHeadImageUrl(), account.getNickName());
                }
            }
        });

    }
}
