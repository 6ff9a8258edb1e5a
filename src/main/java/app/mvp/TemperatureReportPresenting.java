package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the daily temperature report.
 */
public interface TemperatureReportPresenting extends Presenter {

    void showDatePicker();
}
