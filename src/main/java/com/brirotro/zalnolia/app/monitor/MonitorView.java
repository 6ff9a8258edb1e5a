/*
 * Monitoring fragment that renders whatever MonitorPresenter pushes to it: a whole reading list or
 * single appended readings on baseLineChart, and the current time, peak temperature, peak time and
 * titles in text views. Its only logic of its own is in initData, which sets the chart's value
 * range from the signed-in profile's age range.
 */
package com.brirotro.zalnolia.app.monitor;

import androidx.annotation.NonNull;

import com.brirotro.baselibrary.base.MVPBaseFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMonitorBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.MonitorPresenter;

import com.brirotro.zalnolia.util.AgeRangeUtils;
import com.brirotro.zalnolia.contract.MonitorContract;
import com.brirotro.zalnolia.session.SessionManager;

import java.util.List;

public class MonitorView extends MVPBaseFragment<ContentMonitorBinding, MonitorContract.Presenter> implements MonitorContract.View {
    @Override
    public void initBindingViews() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void clearChart() {
        binding.baseLineChart.clear();
    }

    @Override
    public void showTemperatures(@NonNull List<Temperature> temperatures) {
        binding.baseLineChart.setData(temperatures);
    }

    @Override
    public void showTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    /**
     * A single reading from the presenter is added with addData, whereas showTemperatures passes a
     * whole list to setData.
     */
    @Override
    public void addTemperature(@NonNull Temperature temperature) {
        binding.baseLineChart.addData(temperature);
    }

    @Override
    public void showStartTime(Long startTime) {
        binding.baseLineChart.setStartTime(startTime);
    }

    @Override
    public void showHighTemperature(String temperatureContent) {
        binding.tvHighTemperature.setText(temperatureContent);
    }

    /**
     * Hour and minute arrive as ready-made strings, so this view does no time formatting of its
     * own.
     */
    @Override
    public void showHighTime(String hourContent, String minuteContent) {
        binding.tvHighHour.setText(hourContent);
        binding.tvHighMinute.setText(minuteContent);
    }

    @Override
    public void showTitle(String title, String temperatureTitle) {
        binding.tvTitle.setText(title);
        binding.tvContent.setText(temperatureTitle);
    }

    @Override
    public MonitorContract.Presenter createPresenter() {
        return new MonitorPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_monitor;
    }

    @Override
    public void showTime(String hourContent, String minuteContent) {
        binding.tvHour.setText(hourContent);
        binding.tvMinute.setText(minuteContent);
    }

    /**
     * The profile is the session LiveData's current value, so if none has been set yet the chart
     * keeps whatever range it already had. AgeRangeUtils.getRange must return at least two values:
     * index 0 is used as the minimum and index 1 as the maximum.
     */
    @Override
    public void initData() {
        super.initData();
        Profile profile = SessionManager.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile != null) {
            Float[] range = AgeRangeUtils.getRange(profile.getAgeRange());
            binding.baseLineChart.setRange(range[0], range[1]);
        }
    }
}
