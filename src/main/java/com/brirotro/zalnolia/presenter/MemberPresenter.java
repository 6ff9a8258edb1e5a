/*
 * Binds the member fragment to the base presenter and adds no behaviour of its own; its view type
 * is plain Object.
 */
package com.brirotro.zalnolia.presenter;

import com.brirotro.baselibrary.base.MVPBasePresenter;

import ui.base.BaseFragment;

import app.mvp.MemberPresenting;

public class MemberPresenter extends MVPBasePresenter<Object> implements MemberPresenting {

    public MemberPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }
}
