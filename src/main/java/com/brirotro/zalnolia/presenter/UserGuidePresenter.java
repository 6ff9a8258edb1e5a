/*
 * A bare presenter for the user guide: onStart only defers to the base class, and construction
 * passes a null activity.
 */
package com.brirotro.zalnolia.presenter;

import com.brirotro.baselibrary.base.MVPBasePresenter;

import ui.base.BaseActivity;

import app.mvp.UserGuidePresenting;

public class UserGuidePresenter extends MVPBasePresenter<Object> implements UserGuidePresenting {
    protected UserGuidePresenter() {
        super((BaseActivity) null);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
