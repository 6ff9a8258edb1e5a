package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Parent of both monitor presenters; adds nothing to the base presenter.
 */
public interface ShareContract$ISharePresenter extends IMVPBasePresenter { }
