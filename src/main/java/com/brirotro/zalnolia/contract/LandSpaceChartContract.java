package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface LandSpaceChartContract {

    interface Presenter extends IMVPBasePresenter {

        /**
         * The bounds are boxed Longs and may be null, which implementations must handle.
         */
        void loadChartData(Long start,Long end);

    }
}
