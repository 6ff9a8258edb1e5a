package com.brirotro.zalnolia.contract;

import com.brirotro.zalnolia.model.Device;

public interface ConnectContract {

    /**
     * Adds scanning, connecting and cancelling to the shared device presenter.
     */
    interface Presenter extends DeviceContract.Presenter {
        void connectDevice(Device mDevice);

        void cancel();

        void startScan();
    }
}
