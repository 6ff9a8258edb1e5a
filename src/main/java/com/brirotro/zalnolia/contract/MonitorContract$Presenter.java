package com.brirotro.zalnolia.contract;

/**
 * Adds no methods to the share presenter.
 */
public interface MonitorContract$Presenter extends ShareContract$ISharePresenter { }
