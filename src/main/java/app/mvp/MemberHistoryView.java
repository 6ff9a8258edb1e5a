/*
 * Only signatures, each a push from the presenter to the screen; it extends MessageView directly
 * rather than ShareView, unlike MonitorView.
 */
package app.mvp;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

import mvp.MessageView;

/**
 * The member's history page: chart, highest reading, high-spell and quarterly counts, profile.
 */
public interface MemberHistoryView extends MessageView {

    void showRange(Long startTime, Long endTime);

    void clearChart();

    void showHighCount(String count);

    /**
     * The quarter argument picks which quarterly count receives the text, and that count arrives
     * as an already formatted String.
     */
    void showQuarterCount(int quarter, String count);

    void showBounds(Float lower, Float upper);

    void showTemperatures(List<Temperature> temperatures);

    void showHighTemperature(String temperature);

    void showTemperatureType(int type);

    void showProfileName(String name);

    void showProfile(Profile profile);
}
