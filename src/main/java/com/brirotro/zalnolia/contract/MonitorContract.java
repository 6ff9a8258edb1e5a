package com.brirotro.zalnolia.contract;

public interface MonitorContract {

    /**
     * Adds no methods to the share presenter.
     */
    interface MainPresenter extends ShareContract.ISharePresenter {
    }

    /**
     * Adds no methods to the share presenter.
     */
    interface Presenter extends ShareContract.ISharePresenter {
    }
}
