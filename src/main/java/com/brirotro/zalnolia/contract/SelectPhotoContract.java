/*
 * Holds the photo-selection presenter type that ProfileInfoContract's presenter builds on.
 */
package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface SelectPhotoContract {

    interface ISelectPhotoPresenter extends IMVPBasePresenter {
    }
}
