/*
 * Shows a temperature line chart for a time range and relays presenter output to the chart. The
 * fragment creates a LandSpaceChartPresenter with itself as the view. When the fragment becomes
 * visible again, it reads the start and end times from its hosting activity. It passes the start
 * time to the chart and the whole range to the presenter. The view setters forward to
 * binding.baseLineChart, and setNormalRange hands the bounds to setLimitLines with end first, then
 * start.
 */
package app.ui.monitor;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentLandSpaceBinding;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.LandSpaceChartPresenter;

import java.util.List;

import app.mvp.LandSpaceChartPresenting;
import app.mvp.LandSpaceChartView;
import ui.base.PresenterFragment;

public class LandSpaceFragment extends PresenterFragment<ContentLandSpaceBinding, LandSpaceChartPresenting> implements LandSpaceChartView {

    @Override
    public void onInitViews() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_land_space;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The cast throws ClassCastException if the hosting activity does not implement
            // TimeRange, so any activity hosting this fragment must implement it.
            long start = ((TimeRange)getActivity()).getStartTime();
            long end = ((TimeRange)getActivity()).getEndTime();
            updateTimeRange(start, end);
        }
    }

    /**
     * The long values from onHiddenChanged are boxed to Long here and unboxed again for
     * setStartTime. The chart's start is set directly before the presenter receives the range.
     */
    private void updateTimeRange(Long start, Long end) {
        setStartTime(start);
        presenter.setTimeRange(start, end);
    }

    @Override
    public LandSpaceChartPresenting createPresenter() {
        return new LandSpaceChartPresenter(this);
    }

    @Override
    public void setStartTime(long startTime) {
        binding.baseLineChart.setStartTime(startTime);
    }

    @Override
    public void setTemperatureType(int type) {
        binding.baseLineChart.setTemperatureType(type);
    }

    @Override
    public void setNormalRange(Float start, Float end) {
        binding.baseLineChart.setLimitLines(end, start);
    }

    @Override
    public void setTemperatures(List<Temperature> temperatureList) {
        binding.baseLineChart.addTemperatures(temperatureList);
    }

    @Override
    public void clearChart() {
        binding.baseLineChart.clearData();
    }
}
