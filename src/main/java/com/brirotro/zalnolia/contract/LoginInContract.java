package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface LoginInContract {

    interface Presenter extends IMVPBasePresenter {

     void validateAccount(String account);

     void login(String account,String password);

     /**
      * Takes no credentials, so the implementation must obtain them itself.
      */
     void autoLogin();
    }
}
