/*
 * Landscape chart fragment that passes whatever LandSpaceChartPresenter delivers straight to
 * binding.baseLineChart: the temperature type, the value range, the start time and the readings,
 * and it clears the chart on request. Each time the fragment is shown again, it pulls the time
 * range from its host activity and hands that range to both the chart and the presenter.
 */
package com.brirotro.zalnolia.app.monitor;

import com.brirotro.baselibrary.base.MVPBaseFragment;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentLandSpaceBinding;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.LandSpaceChartPresenter;

import com.brirotro.zalnolia.ui.chart.TimeRangeProvider;
import com.brirotro.zalnolia.contract.LandspaceChartContract;

import java.util.List;

public class LandspaceChartView
        extends MVPBaseFragment<ContentLandSpaceBinding, LandspaceChartContract.Presenter>
        implements LandspaceChartContract.View {

    @Override
    public void initBindingViews() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void showTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    @Override
    public void showTemperatureRange(Float min, Float max) {
        binding.baseLineChart.setRange(min, max);
    }

    @Override
    public LandspaceChartContract.Presenter createPresenter() {
        return new LandSpaceChartPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_land_space;
    }

    @Override
    public void showStartTime(long startTime) {
        binding.baseLineChart.setStartTime(startTime);
    }

    @Override
    public void clearChart() {
        binding.baseLineChart.clear();
    }

    @Override
    public void showTemperatures(List<Temperature> respones) {
        binding.baseLineChart.setData(respones);
    }

    /**
     * onHiddenChanged fires on show and hide transactions, not on first display; the host activity
     * must implement TimeRangeProvider, or these casts throw ClassCastException.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            long start = ((TimeRangeProvider) getActivity()).getStartTime();
            long end = ((TimeRangeProvider) getActivity()).getEndTime();
            updateTimeRange(start, end);
        }
    }

    /**
     * The chart's start time is set first, and only then does the presenter receive the full
     * range; both long values are boxed on the way in.
     */
    private void updateTimeRange(Long start, Long end) {
        showStartTime(start);
        presenter.setTimeRange(start, end);
    }

}
