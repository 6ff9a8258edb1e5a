package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Parent of the account-edit, member-add and profile-info presenters; adds no methods.
 */
public interface SelectPhotoContract$ISelectPhotoPresenter extends IMVPBasePresenter { }
