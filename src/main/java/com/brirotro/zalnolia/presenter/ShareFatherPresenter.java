package com.brirotro.zalnolia.presenter;

import ui.base.BaseActivity;

import app.mvp.DateRangeView;
import app.mvp.SessionPresenter;

/**
 * Activity-bound share presenter. It adds nothing to the base behavior.
 */
public class ShareFatherPresenter extends SharePresenter<DateRangeView> implements SessionPresenter {


    public ShareFatherPresenter(BaseActivity activity) {
        super(activity);
    }


}
