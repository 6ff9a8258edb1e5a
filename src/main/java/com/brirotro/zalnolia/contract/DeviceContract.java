package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface DeviceContract {

    /**
     * Adds no methods to the device presenter.
     */
    interface DeviceInfoPresenter extends DeviceContract.Presenter {
    }

    /**
     * Shared parent of the connect, device-info and equipment presenters; adds no methods.
     */
    interface Presenter extends IMVPBasePresenter {
    }
}
