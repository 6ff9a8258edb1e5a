package app.mvp;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

import mvp.MessageView;

/**
 * MessageView for measurement screens with temperatures, profile and counters.
 */
public interface MeasureView extends MessageView {

    /**
     * Boxed parameters here and in showBounds admit null; check before unboxing.
     */
    void showRange(Long minutes, Long seconds);

    void clear();

    void showStatus(String message);

    void showItem(int i, String value);

    void showBounds(Float lower, Float upper);

    void showTemperatures(List<Temperature> temperatures);

    void showName(String text);

    void showCount(int i);

    void showCode(String alias);

    void showProfile(Profile profile);
}
