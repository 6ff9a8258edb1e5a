package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the daily temperature report.
 */
public interface TemperatureReportContract extends Presenter {

    void showDatePicker();
}
