package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Declares nothing beyond the base presenter's callbacks.
 */
public interface UserGuideContract$Presenter  extends IMVPBasePresenter  { }
