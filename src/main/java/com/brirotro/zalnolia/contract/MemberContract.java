package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface MemberContract {

    /**
     * Declares nothing beyond the base presenter's callbacks.
     */
    interface Presenter extends IMVPBasePresenter{
    }
}
