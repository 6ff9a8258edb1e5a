package app.mvp;

import android.view.View;

import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.List;

/**
 * DeviceView for the main screen: temperatures, profile, controls and access to its sub-views.
 */
public interface MainView extends DeviceView {

    void clear();

    void showTemperatures(List<Temperature> temperatures);

    void showCharts();

    void showCount(int count);

    void showId(String id);

    void showProfile(Profile profile);

    void reload();

    void dismissDialog();

    /**
     * Boxed Long, so null can reach implementations.
     */
    void showTime(Long time);

    void showMessageText(String text);

    void retry();

    void showEmptyState();

    void showSpinnerView();

    void showBrand(String name);

    void setControlsEnabled(boolean b);

    void toggle();

    void scrollToTop();

    void navigateBack();

    void showTitleText(String title);

    void hideOverlay();

    void hideContent();

    /**
     * These getters expose views for callers that need direct access.
     */
    View getButtonView();

    View getListView();

    View getTabView();

    View getChartView();

    View getDetailView();

    View getPanelView();

    View getContentView();

    View getHeaderView();

}
