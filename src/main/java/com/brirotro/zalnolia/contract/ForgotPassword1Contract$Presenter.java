package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Every step takes the account, so callers must pass it on each call.
 */
public interface ForgotPassword1Contract$Presenter extends IMVPBasePresenter{

    void sendVerificationCode(String account);

    void verifyCode(String account, String verificationCode);

    void checkAccount(String account);
}
