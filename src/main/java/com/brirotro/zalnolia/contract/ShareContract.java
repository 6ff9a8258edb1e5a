/*
 * Nests ISharePresenter, which adds no methods to IMVPBasePresenter.
 */
package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface ShareContract {

    interface ISharePresenter extends IMVPBasePresenter {
    }
}
