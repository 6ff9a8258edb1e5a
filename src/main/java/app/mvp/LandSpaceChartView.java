/*
 * Declares the calls that fill the landscape chart: normal band, start time, reading type and
 * readings.
 */
package app.mvp;

import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

import mvp.MessageView;

/**
 * The landscape chart of a time range.
 */
public interface LandSpaceChartView extends MessageView {

    void clearChart();

    /**
     * Boxed Floats admit null, so check before unboxing.
     */
    void setNormalRange(Float start, Float end);

    void setStartTime(long startTime);

    void setTemperatureType(int type);

    void setTemperatures(List<Temperature> temperatureList);
}
