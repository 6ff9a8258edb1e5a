package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface ChangePasswordContract {

    interface Presenter extends IMVPBasePresenter {
        /**
         * Both new-password entries are passed so the implementation can compare them.
         */
        void changePassword(String currPwd, String newPwd1, String newPwd2);
    }
}
