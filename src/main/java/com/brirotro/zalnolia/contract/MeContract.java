package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface MeContract {

    interface Presenter extends IMVPBasePresenter{
        /**
         * Takes no arguments, so the implementation decides which profile to load.
         */
        void loadProfile();

    }
}
