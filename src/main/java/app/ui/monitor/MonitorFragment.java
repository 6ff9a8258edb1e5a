package app.ui.monitor;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMonitorBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.MonitorPresenter;

import java.util.List;

import app.mvp.ChartView;
import app.mvp.RecordPresenter;
import app.session.AccountSession;
import ui.base.PresenterActivity2;
import util.temperature.TemperatureUtils;

/**
 * Monitor fragment
 */
public class MonitorFragment extends PresenterActivity2<ContentMonitorBinding, RecordPresenter> implements ChartView {

    @Override
    public void onInitViews() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        super.initData();

        // With no profile available, no threshold range is set here and the chart keeps its
        // previous one.
        Profile profile = AccountSession.getInstance(getContext()).getProfileLiveData().getValue();
        if (profile != null) {
            // At least two entries are expected: element 0 becomes the range start and element 1
            // the end.
            Float[] thresholds = TemperatureUtils.getThresholds(profile.getAgeRange());

            binding.baseLineChart.setNormalLimits(thresholds[0], thresholds[1]);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_monitor;
    }

    @Override
    public RecordPresenter createPresenter() {
        return new MonitorPresenter(this);
    }

    @Override
    public void showTemperatureList(List<Temperature> data) {
        binding.baseLineChart.addTemperatures(data);
    }

    @Override
    public void showIndex(int index) {
        binding.baseLineChart.setTemperatureType(index);
    }

    @Override
    public void showTimestamp(Long timestamp) {
        binding.baseLineChart.setStartTime(timestamp);
    }

    @Override
    public void showLabel(String text) {
        binding.tvHighTemperature.setText(text);
    }

    @Override
    public void showPairValue(String hour, String minute) {
        // Hour and minute go to separate text views, and showUnitRange fills their unit labels.
        binding.tvHour.setText(hour);
        binding.tvMinute.setText(minute);
    }

    @Override
    public void showUnitRange(String unitH, String unitM) {
        binding.tvHighHour.setText(unitH);
        binding.tvHighMinute.setText(unitM);
    }

    @Override
    public void showSummary(String title, String content) {
        binding.tvTitle.setText(title);
        binding.tvContent.setText(content);
    }

    /**
     * Clears only the chart; the label, value and summary text views keep their last values.
     */
    @Override
    public void clearAll() {
        binding.baseLineChart.clear();

    }
}
