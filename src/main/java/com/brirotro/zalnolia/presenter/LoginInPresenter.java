/*
 * Signs a user in either with phone and password or with a WeChat authorization code. Both paths
 * end in AccountSession.onSignIn and navigation to the main screen when a non-null account comes
 * back. The password path stores the entered phone under "lastInputPhone", validates it, fills the
 * shared Account and calls bindAccount. The WeChat path sends an auth request from
 * onWeChatLoginClick; onResp then gets the result and, on success, loginWithWxCode exchanges the
 * code for an account. onViewReady fills in the phone from the extra or from the last stored
 * input.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;
import com.brirotro.zalnolia.wxapi.WxManager;

import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.mvp.LoginInPresenting;
import app.mvp.LoginInView;
import app.session.AccountSession;
import app.callback.ResultCallback;
import ui.base.BaseActivity;
import util.temperature.TemperatureUtils;

/**
 * Handles phone/password login and WeChat login. It receives WeChat responses through onResp only
 * after registerWxCallback has added it as a handler, until its screen is destroyed.
 */
public class LoginInPresenter extends MVPBasePresenter<LoginInView> implements LoginInPresenting, IWXAPIEventHandler {
    /**
     * One instance is reused across attempts; each login overwrites its phone, password and phone
     * code before sending it.
     */
    private Account account = new Account();
    /**
     * Holds the first region code until setPhoneCode replaces it; onLoginClick copies it into the
     * account.
     */
    private String phoneCode = TemperatureUtils.regionCodes[0];
    /** The phone the screen was handed (extra "phone", as after a password reset). */
    private String phone;
    public LoginInPresenter(BaseActivity responder) {
        super(responder);
    }

    @Override
    public void onWeChatLoginClick() {
        // The loading indicator appears only when a request is really sent; onResp dismisses it.
        if (!WxManager.getInstance(context).isWxInstalled()) {
            view.showToastRes(R.string.login_error_login_wx);
        } else {
            view.showDefaultLoading();
            WxManager.getInstance(context).sendAuthRequest();
        }
    }

    @Override
    public void readArguments(Bundle extras) {
        phone = extras.getString("phone");
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // A non-empty extra wins; an empty or missing extra falls back to the stored value, which
        // may itself be null.
        String lastInputPhone = !TextUtils.isEmpty(phone) ? phone : PreferenceManager.getDefaultSharedPreferences(context)
                .getString("lastInputPhone",null);
        if(!TextUtils.isEmpty(lastInputPhone)){
            view.showLastInputPhone(lastInputPhone);
        }
    }

    @Override
    public void setPhoneCode(String phoneCode) {
        this.phoneCode=phoneCode;
    }

    public boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            view.showToastRes(R.string.login_hint_phone);
            return false;
        } else if (!Patterns.PHONE.matcher(phone).matches()){
            view.showToastRes(R.string.login_error_phone_format);
            return false;
        }
        return true;
    }

    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showToastRes(R.string.login_hint_pass);
            return false;
        }
        return true;
    }

    @Override
    public void onLoginClick(final String phone, String password) {
        // The phone is stored before validation, so even an empty entry is saved; onViewReady then
        // skips it because it is empty.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastInputPhone",phone).apply();
        if (!isPhoneValid(phone)) {
            return;
        }
        if (!isPasswordValid(password)) {
            return;
        }

        account.setPhone(phone);
        account.setPassword(password);
        account.setPhoneCode(phoneCode);
        view.showDefaultLoading();
        DataRepository instance = DataRepository.getInstance(context);
        instance.bindAccount(lifecycleOwner, account,2,new ResultCallback<Account>() {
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
            public void onSuccess(final Account account) {
                // A null account only hides the loading indicator: there is no message and the
                // user stays on this screen.
                if (account == null) {
                    AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.dismissLoading();
                        }
                    });
                    return;
                }
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        AccountSession instance = AccountSession.getInstance(context);
                        // The session is updated before navigating, so the main screen starts with
                        // the account already signed in.
                        instance.onSignIn(account);
                        view.navigateToMain();
                    }
                });
            }
        });
    }

    @Override
    public void registerWxCallback() {
        WxManager.getInstance(context).addHandler(this);
    }

    @Override
    public void onDestroy() {
        WxManager.getInstance(context).removeHandler(this);
    }
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Loading is dismissed for every response; codes other than the three handled below
        // produce no message.
        view.dismissLoading();
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                view.showToastRes(R.string.wx_auth_error);
                break;
            case BaseResp.ErrCode.ERR_OK:
                // On success the response is treated as a SendAuth.Resp, and its code is exchanged
                // for an account.
                String code = ((SendAuth.Resp)baseResp).code;
                loginWithWxCode(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                view.showToastRes(R.string.wx_auth_cancel);
                break;
        }
    }

    /**
     * Shows loading again because onResp has just dismissed it; the success and failure paths
     * mirror onLoginClick.
     */
    private void loginWithWxCode(String code) {
        view.showDefaultLoading();
        DataRepository instance = DataRepository.getInstance(context);
        instance.loginWithToken(lifecycleOwner, code, new ResultCallback<Account>() {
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
            public void onSuccess(final Account account) {
                if (account == null) {
                    AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.dismissLoading();
                        }
                    });
                    return;
                }
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        AccountSession instance = AccountSession.getInstance(context);
                        instance.onSignIn(account);
                        view.navigateToMain();
                    }
                });
            }
        });
    }
}
