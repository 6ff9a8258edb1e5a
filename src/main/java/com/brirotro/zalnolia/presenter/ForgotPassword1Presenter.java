/*
 * Drives the first step of a password reset: it checks a phone number, asks the repository to send
 * an SMS code, and runs a 60-second countdown on the send button. It then checks the phone and
 * code together and opens the second screen with the area code, phone and code. Repository
 * callbacks touch the view only inside runnables posted to the main thread. Send and verify share
 * areaCode, so a region picked through setPhoneCode applies to both.
 */
package com.brirotro.zalnolia.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Patterns;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.login.ForgotPassword2Activity;

import app.api.DataRepository;
import ui.base.PresenterActivity;
import app.callback.ResultCallback;
import app.concurrent.AppExecutor;
import app.mvp.ForgotPassword1Presenting;
import app.mvp.ForgotPassword1View;
import app.error.NetworkError;
import util.temperature.TemperatureUtils;

public class ForgotPassword1Presenter extends MVPBasePresenter<ForgotPassword1View> implements ForgotPassword1Presenting{

    /**
     * Created on the first successful send and kept afterwards, so each later send restarts the
     * same 60-second countdown instead of building a new timer.
     */
    private CountDownTimer smsTimer;

    /**
     * True from an accepted send until the countdown finishes. While true, sendVerificationCode
     * ignores further send requests.
     */
    private boolean smsCounting = false;


    /**
     * Starts as the first region code until setPhoneCode replaces it. Both send and verify use
     * this value.
     */
    String areaCode = TemperatureUtils.regionCodes[0];


    /**
     * Only fills the username field in onViewReady; send and verify use the phone passed to them
     * instead.
     */
    private  String phone;

    public ForgotPassword1Presenter(PresenterActivity  responder) {
        super(responder);
    }

      //verify phone and sms code
    @Override
    public void verifyCode(String phone, String sms) {
        // The phone is checked before the code, and each failed check shows its own toast, so one
        // call shows at most one message.
        if (!isPhoneValid(phone)){
            return;
        }
        if (!isSmsCodeValid(sms)){
            return;
        }
        verifySms( phone, sms);
    }

      //send  sms
    @Override
    public void sendVerificationCode(String phone) {
        if (!isPhoneValid(phone)){
            return;
        }
        // Phone validation runs before this check, so an invalid phone still gets its toast during
        // a countdown.
        if (smsCounting){
            return;
        }
        view.showDefaultLoading();
        DataRepository instance = DataRepository.getInstance(context);
        // The flag is set only in onSuccess, so a failed send leaves sending available for a retry
        // right away.
        instance.changePassword(lifecycleOwner,areaCode,phone, 3, new ResultCallback<Integer>() {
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
                        smsCounting = true;
                        view.dismissLoading();
                        startCountdown();
                    }
                });
            }
        });
    }

    /**
     * Checks the entered code through sendCode and, on success, hands the same area code, phone
     * and code to the second screen; unlike a failed send, a failure here goes to showError rather
     * than a toast.
     */
    private void verifySms(String phone, String sms) {
        view.showDefaultLoading();
        DataRepository instance = DataRepository.getInstance(context);
        instance.sendCode(lifecycleOwner, areaCode, phone, sms, new ResultCallback<Integer>() {
            @Override
            public void onError(NetworkError error) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        view.showError(error);
                    }
                });
            }

            @Override
            public void onSuccess(Integer integer) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        // areaCode is read when the reply arrives, so a setPhoneCode call made
                        // between request and reply changes the value passed on.
                        openForgotPassword2(areaCode, phone,sms);
                    }
                });
            }
        });
    }

    /**
     * Countdown length in milliseconds; the tick interval below is just under one second.
     */
    private static final int SMS_TIMEOUT = 60000;
    private static final int SMS_INTERVAL = 999;

    private void startCountdown(){
        if (smsTimer==null) {
            smsTimer = new CountDownTimer(SMS_TIMEOUT, SMS_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates the remaining time, e.g. 59500 ms shows as 59 and
                    // 4999 ms as 4.
                    view.setSmsText(context.getString(R.string.regist_button_sms2, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Clearing the flag here is what lets sendVerificationCode accept the next
                    // request.
                    smsCounting = false;
                    view.setSmsText(context.getString(R.string.regist_button_sms));
                }
            };
        }
        smsTimer.start();
    }


    /**
     * TextUtils.isEmpty treats null and "" alike; anything else must match Patterns.PHONE over the
     * whole string.
     */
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

    public boolean isSmsCodeValid(String smsCode) {
        if (TextUtils.isEmpty(smsCode)) {
            view.showToastRes(R.string.regist_hint_sms);
            return false;
        }
        return true;
    }

    /**
     * The extra keys "area", "phone" and "sms" match what ForgotPassword2Presenter.readArguments
     * reads.
     */
    final void openForgotPassword2(String areaCode,String phone,String sms){
        Intent intent = new Intent(context, ForgotPassword2Activity.class);
        intent.putExtra("area",areaCode);
        intent.putExtra("phone", phone);
        intent.putExtra("sms", sms);
        view.startActivity(intent);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        view.setUsername(phone);
    }

    @Override
    public void readArguments(Bundle extras) {
        // phone is null when the extra is absent, and onViewReady passes it to setUsername as it
        // is.
        phone = extras.getString("phone");
    }

    /**
     * The value is stored without any check, and the next send or verify uses it.
     */
    @Override
    public void setPhoneCode(String phoneCode) {
        this.areaCode=phoneCode;
    }
}
