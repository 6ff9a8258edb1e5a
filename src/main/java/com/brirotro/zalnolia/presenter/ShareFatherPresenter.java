/*
 * Concrete SharePresenter for a ShareView with no added behaviour; WeChat response handling comes
 * entirely from SharePresenter.
 */
package com.brirotro.zalnolia.presenter;

import ui.base.BaseActivity;

import app.mvp.ShareView;
import app.mvp.ShareFatherPresenting;

public class ShareFatherPresenter extends SharePresenter<ShareView> implements ShareFatherPresenting {


    public ShareFatherPresenter(BaseActivity activity) {
        super(activity);
    }


}
