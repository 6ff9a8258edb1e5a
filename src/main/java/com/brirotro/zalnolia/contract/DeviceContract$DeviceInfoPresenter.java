package com.brirotro.zalnolia.contract;

/**
 * Adds no methods to the device presenter.
 */
public interface DeviceContract$DeviceInfoPresenter extends DeviceContract$Presenter {
}
