package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface FeedbackContract {

    interface Presenter extends IMVPBasePresenter {
        /**
         * Takes no arguments, so the implementation gathers the feedback itself.
         */
        void submitFeedback();
    }
}
