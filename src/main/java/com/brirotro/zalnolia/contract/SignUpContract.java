/*
 * Declares the sign-up presenter's calls: checking an account, sending a verification code,
 * signing up or verifying a sign-up, and reading its type.
 */
package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface SignUpContract {

    interface Presenter extends IMVPBasePresenter{

        void checkAccountExists(String account);

        void signUp(String account, String password, String verificationCode);

        void sendVerifyCode(String account);

        void verifySignUp(String account, String password, String verifyCode);

        int getType();
    }
}
