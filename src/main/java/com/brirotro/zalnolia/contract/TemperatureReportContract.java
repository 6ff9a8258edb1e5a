/*
 * Declares a presenter whose one added call, exportReport, takes no arguments and returns nothing.
 */
package com.brirotro.zalnolia.contract;

import com.brirotro.baselibrary.listener.IMVPBasePresenter;

public interface TemperatureReportContract {

    interface Presenter extends IMVPBasePresenter {
        void exportReport();
    }
}
