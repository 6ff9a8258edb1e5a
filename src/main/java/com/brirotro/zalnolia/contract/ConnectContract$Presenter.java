package com.brirotro.zalnolia.contract;

import com.brirotro.zalnolia.model.Device;

/**
 * Adds scanning, connecting and cancelling to the shared device presenter.
 */
public interface ConnectContract$Presenter extends DeviceContract$Presenter {
    void connectDevice(Device mDevice);

    void cancel();

    void startScan();
}
