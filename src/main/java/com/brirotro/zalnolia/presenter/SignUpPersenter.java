/*
 * Validates phone, password and SMS code, requests SMS codes with a one-minute resend lock, and
 * submits either a new registration through bindPhone or a contact change through
 * updateAccountContact. type selects which SMS kind is requested: 1 asks for a registration code,
 * any other value for a bind-phone code. It starts as 1 and readArguments overwrites it. phoneCode
 * starts as the first region code and is replaced through setPhoneCode. Every network result is
 * posted to the main thread before the view is touched, and onDestroy stops the countdown.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Account;

import app.api.DataRepository;

import ui.base.BaseActivity;

import app.callback.ResultCallback;

import app.concurrent.AppExecutor;

import app.error.NetworkError;

import app.mvp.SignUpPresenting;
import app.mvp.SignUpView;

import app.session.AccountSession;

import util.temperature.TemperatureUtils;

/**
 * Handles both registration and updating the account's phone, using an SMS code. The default type
 * is 1, and readArguments can replace it.
 */
public class SignUpPersenter extends MVPBasePresenter<SignUpView> implements SignUpPresenting {
    /**
     * Created lazily on the first successful SMS send and reused for later sends.
     */
    private CountDownTimer countDownTimer;
    private int type;
    /**
     * True from a successful send until the countdown ends; while it is true, sendSmsCode does
     * nothing.
     */
    private boolean smsSent = false;
    private String phoneCode;

    public SignUpPersenter(BaseActivity activity) {
        super(activity);
        type = 1;
        phoneCode = TemperatureUtils.regionCodes[0];
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            // Runs for 60 seconds and ticks every 999 ms; each tick shows whole seconds left, so
            // 42600 ms remaining shows 42.
            countDownTimer = new CountDownTimer(1000 * 60, 999) {
                @Override
                public void onTick(long l) {
                    view.setSmsButtonText(context.getString(R.string.regist_button_sms2, l / 1000));
                }

                @Override
                public void onFinish() {
                    // Clearing the flag here is what lets sendSmsCode send again.
                    smsSent = false;
                    view.setSmsButtonText(context.getString(R.string.regist_button_sms));
                }
            };
        }
        // Calling start on the reused timer restarts the full 60 seconds.
        countDownTimer.start();
    }

    @Override
    public void register(String phone, String password, String sms) {
        // Checks run in the order phone, password, SMS code, and only the first failure is
        // toasted.
        if (!checkPhone(phone)) return;
        if (!checkPassword(password)) return;
        if (!checkSmsCode(sms)) return;
        // The fresh Account carries only the phone, password and region code.
        Account registerAccount = new Account();
        registerAccount.setPhone(phone);
        registerAccount.setPassword(password);
        registerAccount.setPhoneCode(phoneCode);

        view.showDefaultLoading();
        DataRepository.getInstance(context)
                .bindPhone(
                        lifecycleOwner,
                        registerAccount,
                        sms,
                        new ResultCallback<Account>() {
                            @Override
                            public void onError(NetworkError error) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismissLoading();
                                                        view.showToast(error.getMessage());
                                                    }
                                                });
                            }

                            @Override
                            public void onSuccess(Account account) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismissLoading();
                                                        // On success the returned account is signed in
                                                        // before navigating to the main screen.
                                                        AccountSession.getInstance(context)
                                                                .onSignIn(account);
                                                        view.navigateToMain();
                                                    }
                                                });
                            }
                        });
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "type" is absent, so such a bundle switches sendSmsCode to
        // the bind-phone code instead of keeping the default 1.
        type = savedInstanceState.getInt("type");
    }

    @Override
    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public void sendSmsCode(String phone) {
        if (!checkPhone(phone)) return;
        // The phone is validated first, so an invalid number is still toasted, but a repeat tap
        // during the countdown is ignored with no message.
        if (smsSent) return;
        view.showDefaultLoading();
        // For example, type 1 requests SMS_TYPE_REGISTE, while type 0 or 2 requests
        // SMS_TYPE_BIND_PHONE.
        int smsType = type == 1 ? Account.SMS_TYPE_REGISTE : Account.SMS_TYPE_BIND_PHONE;
        // The code request goes through DataRepository.changePassword with the region code, phone
        // and SMS type.
        DataRepository.getInstance(context)
                .changePassword(
                        lifecycleOwner,
                        phoneCode,
                        phone,
                        smsType,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onError(NetworkError error) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismissLoading();
                                                        view.showToast(error.getMessage());
                                                    }
                                                });
                            }

                            @Override
                            public void onSuccess(Integer results) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // smsSent is set only on success, so a failed
                                                        // request leaves sending open for another try.
                                                        smsSent = true;
                                                        view.dismissLoading();
                                                        startCountDown();
                                                    }
                                                });
                            }
                        });
    }

    public boolean checkPassword(String password) {
        // Requires at least six characters: "12345" is rejected and "123456" is accepted.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            view.showToastRes(R.string.regist_hint_pass);
            return false;
        }
        return true;
    }

    public boolean checkSmsCode(String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            view.showToastRes(R.string.regist_hint_sms);
            return false;
        }
        return true;
    }

    /**
     * Empty input and a bad format show different messages; the region code is sent separately and
     * is not part of this check.
     */
    public boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            view.showToastRes(R.string.login_hint_phone);
            return false;
        }
        if (!Patterns.PHONE.matcher(phone).matches()) {
            view.showToastRes(R.string.login_error_phone_format);
            return false;
        }
        return true;
    }

    @Override
    public void updateAccount(String phone, String password, String sms) {
        if (!checkPhone(phone)) return;
        if (!checkPassword(password)) return;
        if (!checkSmsCode(sms)) return;
        Account account = AccountSession.getInstance(context).getAccountLiveData().getValue();
        // Without an account in the session, nothing happens and no message is shown.
        if (account == null) return;
        // The request carries a clone, so the session account stays as it is until the server
        // accepts the change.
        Account newAccount = account.clone();
        newAccount.setPhone(phone);
        newAccount.setPassword(password);
        newAccount.setPhoneCode(phoneCode);
        // Captured so that a region code changed through setPhoneCode while the request runs
        // doesn't reach the stored account.
        final String requestPhoneCode = phoneCode;
        view.showDefaultLoading();
        DataRepository.getInstance(context)
                .updateAccountContact(
                        lifecycleOwner,
                        newAccount,
                        sms,
                        new ResultCallback<Account>() {
                            @Override
                            public void onError(NetworkError error) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismissLoading();
                                                        view.showToast(error.getMessage());
                                                    }
                                                });
                            }

                            @Override
                            public void onSuccess(Account result) {
                                AppExecutor.getInstance()
                                        .executeOnMainThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        view.dismissLoading();
                                                        // Only phone, password and region code are copied back
                                                        // before the account is posted.
                                                        account.setPhone(phone);
                                                        account.setPassword(password);
                                                        account.setPhoneCode(requestPhoneCode);
                                                        // The updated session account is posted; the account
                                                        // returned by the server is not used.
                                                        AccountSession.getInstance(context)
                                                                .postAccount(account);
                                                        view.onFinished();
                                                    }
                                                });
                            }
                        });
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling onFinish directly resets smsSent and restores the button text, which cancel
        // alone does not do; cancel then stops any further ticks.
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }
}
