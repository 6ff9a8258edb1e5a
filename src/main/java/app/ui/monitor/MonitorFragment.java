/*
 * Shows the monitoring screen: a temperature chart plus text for time, high temperature and a
 * title. The fragment creates a MonitorPresenter with itself as the view. The presenter then
 * pushes data through the MonitorView methods, each of which writes straight to a binding field.
 * When data is initialised, the chart's normal limits are set from thresholds derived from the
 * session profile's age range.
 */
package app.ui.monitor;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMonitorBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.MonitorPresenter;

import java.util.List;

import app.mvp.MonitorView;
import app.mvp.MonitorPresenting;
import app.session.AccountSession;
import ui.base.PresenterFragment;
import util.temperature.TemperatureUtils;

/**
 * Monitor fragment
 */
public class MonitorFragment extends PresenterFragment<ContentMonitorBinding, MonitorPresenting> implements MonitorView {

    @Override
    public void onInitViews() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        super.initData();

        // The profile comes from a LiveData snapshot and is null if not yet loaded. In that case
        // no limits are set, and nothing here sets them later.
        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile != null) {
            // Only the first two elements are used, passed in order to setNormalLimits, so the
            // returned array needs at least two entries.
            Float[] thresholds = TemperatureUtils.getThresholds(profile.getAgeRange());

            binding.baseLineChart.setNormalLimits(thresholds[0], thresholds[1]);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_monitor;
    }

    @Override
    public MonitorPresenting createPresenter() {
        return new MonitorPresenter(this);
    }

    @Override
    public void showTemperatureList(List<Temperature> data) {
        binding.baseLineChart.addTemperatures(data);
    }

    @Override
    public void showTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    @Override
    public void showStartTime(Long startTime) {
        binding.baseLineChart.setStartTime(startTime);
    }

    @Override
    public void showHighTemperature(String text) {
        binding.tvHighTemperature.setText(text);
    }

    @Override
    public void showTime(String hour, String minute) {
        // Hour and minute go to separate text views, and showHighTime fills the high-temperature pair.
        binding.tvHour.setText(hour);
        binding.tvMinute.setText(minute);
    }

    @Override
    public void showHighTime(String hour, String minute) {
        binding.tvHighHour.setText(hour);
        binding.tvHighMinute.setText(minute);
    }

    @Override
    public void showTitle(String title, String content) {
        binding.tvTitle.setText(title);
        binding.tvContent.setText(content);
    }

    @Override
    public void clearChart() {
        // This calls the chart's clear(), whereas LandSpaceFragment.clearChart calls clearData().
        binding.baseLineChart.clear();

    }
}
