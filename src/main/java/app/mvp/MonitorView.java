package app.mvp;

import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

/**
 * The monitor page: chart, highest reading, monitored and high-temperature time, and tips.
 */
public interface MonitorView extends ShareView {

    void clearChart();

    void showTime(String hour, String minute);

    void showTemperatureList(List<Temperature> temperatures);

    /**
     * Boxed Long, so null can reach implementations.
     */
    void showStartTime(Long startTime);

    void showTitle(String title, String content);

    void showHighTemperature(String temperature);

    void showHighTime(String hour, String minute);

    void showTemperatureType(int type);
}
