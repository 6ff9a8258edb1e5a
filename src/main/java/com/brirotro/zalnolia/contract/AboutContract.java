package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface AboutContract {

    /**
     * Declares nothing beyond the base presenter's lifecycle and result callbacks.
     */
    interface Presenter extends IMVPBasePresenter {
    }
}
