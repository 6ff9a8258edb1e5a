package app.mvp;

import mvp.Presenter;

/**
 * Presenter of the landscape chart: loads the temperatures of the range it is given.
 */
public interface LandSpaceChartPresenting extends Presenter {

    void setTimeRange(Long startTime, Long endTime);
}
