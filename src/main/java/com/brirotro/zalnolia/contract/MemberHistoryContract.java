package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;
import com.brirotro.zalnolia.model.Profile;

public interface MemberHistoryContract {

    interface Presenter extends IMVPBasePresenter {

        /**
         * Bounds are primitive longs and cannot be null, unlike the chart presenter's.
         */
        void loadHistory(long start, long end);

        Profile getProfile();

    }
}
