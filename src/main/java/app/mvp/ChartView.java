package app.mvp;

import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

/**
 * ShareView for temperature charts, labels, summaries and unit ranges.
 */
public interface ChartView extends ShareView {

    void clearAll();

    void showPairValue(String value, String summary);

    void showTemperatureList(List<Temperature> temperatures);

    /**
     * Boxed Long, so null can reach implementations.
     */
    void showTimestamp(Long timestamp);

    void showSummary(String message, String s);

    void showLabel(String label);

    void showUnitRange(String currentUnit, String cycleUnit);

    void showIndex(int index);
}
