package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Declares nothing beyond the base presenter's lifecycle and result callbacks.
 */
public interface AboutContract$Presenter extends IMVPBasePresenter { }
