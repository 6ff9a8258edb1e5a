package com.brirotro.zalnolia.contract;

/**
 * Adds no methods to the device presenter.
 */
public interface ConnectFatherContract$Presenter extends DeviceContract$Presenter { }
