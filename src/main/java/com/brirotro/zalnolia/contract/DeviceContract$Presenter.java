package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

/**
 * Shared parent of the connect, device-info and equipment presenters; adds no methods.
 */
public interface DeviceContract$Presenter extends IMVPBasePresenter {
}
