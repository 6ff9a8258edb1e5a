package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface ForgotPassword1Contract {

    /**
     * Every step takes the account, so callers must pass it on each call.
     */
    interface Presenter extends IMVPBasePresenter{

        void sendVerificationCode(String account);

        void verifyCode(String account, String verificationCode);

        void checkAccount(String account);
    }
}
