package com.brirotro.zalnolia.contract;

public interface ConnectFatherContract {

    /**
     * Adds no methods to the device presenter.
     */
    interface Presenter extends DeviceContract.Presenter {
    }
}
