package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface ForgotPassword2Contract {

    interface Presenter extends IMVPBasePresenter{
        /**
         * Takes no account, so the implementation must already know which one to reset.
         */
        void resetPassword(String newPassword, String confirmPassword);
    }
}
