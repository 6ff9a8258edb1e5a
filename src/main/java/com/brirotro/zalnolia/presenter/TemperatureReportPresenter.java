/*
 * Drives a one-day body temperature report screen. The day comes from the arguments, from today's
 * local midnight, or from the date picker, and every change runs refreshHeader. refreshHeader
 * resets the view, fetches the day's memos and, once they arrive, the day's readings. The readings
 * feed the memo list, where medication memos get the time of the first reading back in range, and
 * calculateStatistics, which builds durations, average, extremes and high-span data into fields
 * shown by the show* helpers. A requestId counter shared by the callbacks discards answers from
 * superseded refreshes, and readArguments must supply a profile before onStart.
 */
package com.brirotro.zalnolia.presenter;

import androidx.collection.ArrayMap;

import android.os.Bundle;
import android.view.View;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.widget.TemperatureChartView;

import app.api.DataRepository;
import app.callback4.DataCallback;
import app.error.NetworkError;
import app.mvp.TemperatureReportPresenting;
import app.mvp.TemperatureReportView;
import app.session.AccountSession;
import app.ui.TemperatureReport;
import app.ui.monitor.MemoAdapter;
import ui.base.BaseActivity;
import util.temperature.TemperatureUtils;
import util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TemperatureReportPresenter extends MVPBasePresenter<TemperatureReportView> implements TemperatureReportPresenting {
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy/MM/dd");
    private static final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private Profile profile;

    /**
     * Wall-clock moment of the latest refresh, used only for the creation-date label.
     */
    private long currentTime;

    /**
     * Local midnight, in epoch milliseconds, of the day on display; 0 means not yet chosen, which
     * onStart replaces with today's midnight.
     */
    private long reportDay;

    /**
     * Incremented on each refresh; responses from an earlier refresh are ignored.
     */
    private int requestId;

    /**
     * calculateStatistics builds these totals and extremes; null means no qualifying reading yet,
     * which the show* helpers render as the empty placeholder. showEmptyState nulls them on every
     * refresh, because the loop adds to and compares against their current values.
     */
    private Long normalDuration = null;
    private Long abnormalDuration = null;
    private Float averageTemperature = null;
    private Temperature lowestTemperature = null;
    private Temperature highestTemperature = null;
    private TemperatureReport statistics = new TemperatureReport();

    public TemperatureReportPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A reportDay passed through readArguments wins; only when none was passed is today
        // truncated to 00:00:00.000 local time.
        if (reportDay == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            reportDay = calendar.getTimeInMillis();
        }

        refreshHeader();

        // Entries 0 and 1 of the age-based thresholds are the range drawn on the view, and
        // findFirstNormalTime uses the same pair.
        Float[] thresholds = TemperatureUtils.getThresholds(profile.getAgeRange());

        float low = thresholds[0];
        float hight = thresholds[1];

        view.showRange(low, hight);
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        profile = (Profile) bundle.getSerializable("profile");
        reportDay = bundle.getLong("reportDay", 0);
    }


    @Override
    public void showDatePicker() {
        Calendar now = Calendar.getInstance();
        // Cloned before now is moved to reportDay, so the picker's upper bound is the present
        // moment and future days can't be picked.
        Calendar maxDate = (Calendar) now.clone();

        now.setTimeInMillis(reportDay);
        new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is cut back to local midnight to match the reportDay convention
                // before refreshHeader reloads everything.
                now.setTime(date);
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                reportDay = now.getTimeInMillis();
                refreshHeader();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(now)
                .setRangDate(null, maxDate)
                .build()
                .show();
    }

    /**
     * Order matters: requestId is bumped before the reset and the load, so any callback still in
     * flight for the previous day sees a mismatch and returns without touching the view.
     */
    private void refreshHeader() {
        view.setStartTime(dateFormat.format(reportDay), reportDay);
        view.showProfile(profile);
        view.showMonitorDate(dateFormat.format(reportDay));

        currentTime = TimeUtil.now();
        view.showCreatDate(dateTimeFormat.format(currentTime));

        requestId++;
        showEmptyState();
        loadMemos();
    }

    /**
     * Charts and high-span text are cleared too, so a failed or slow load never leaves the
     * previous day's figures on screen.
     */
    private void showEmptyState() {
        normalDuration = null;
        abnormalDuration = null;
        averageTemperature = null;
        lowestTemperature = null;
        highestTemperature = null;
        statistics.reset();

        view.showMonitorTime(context.getString(R.string.temperature_report_memo_empty));
        view.showNormal(context.getString(R.string.temperature_report_memo_empty));
        view.showAverage(context.getString(R.string.temperature_report_memo_empty));
        view.showLowest(context.getString(R.string.temperature_report_memo_empty));
        view.showHighest(context.getString(R.string.temperature_report_memo_empty));

        view.clearCharts();
        view.refresh();
        view.clearHighDes();
    }

    private void loadMemos() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reportDay);
        Long startTime = calendar.getTimeInMillis();
        // Adding one calendar day instead of 24 hours keeps the window at exactly one local day on
        // 23- or 25-hour days; loadTemperatures rebuilds the same window.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Long endTime = calendar.getTimeInMillis();
        final int request = requestId;

        DataRepository.getInstance(context).getMemos(lifecycleOwner, profile, startTime, endTime, new DataCallback<MemoModel>(lifecycleOwner) {

            @Override
            public void handleList(List<MemoModel> o) {
                if (request != requestId) {
                    return;
                }
                // Readings are requested only after the memo list arrives, because bindMemoList
                // needs both lists.
                loadTemperatures(o);
            }

            @Override
            public void handleResult(NetworkError networkError) {
                if (request != requestId) {
                    return;
                }
                view.showError(networkError);
            }

        });
    }

    private void loadTemperatures(List<MemoModel> memos) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reportDay);
        Long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Long endTime = calendar.getTimeInMillis();

        final int request = requestId;
        view.showDefaultLoading();
        DataRepository.getInstance(context).getTemperatures(lifecycleOwner, profile, startTime, endTime, new DataCallback<Temperature>(lifecycleOwner) {
            @Override
            public void handleList(List<Temperature> o) {
                // Loading is dismissed before the stale check so the indicator closes even when
                // the result is discarded.
                view.dismissLoading();
                if (request != requestId) {
                    return;
                }
                bindMemoList(memos, o);
                calculateStatistics(o);
            }

            @Override
            public void handleResult(NetworkError networkError) {
                view.dismissLoading();
                if (request != requestId) {
                    return;
                }
                view.showError(networkError);
            }
        });
    }

    private void bindMemoList(List<MemoModel> memos, List<Temperature> temperatures) {
        if (memos.isEmpty()) {
            view.showEmpty();
        } else {
            view.showList();
            ArrayMap<Long, MemoModel> memoMap = new ArrayMap<>();
            List<MemoAdapter> memoAdapters = new ArrayList<>();
            Float[] thresholds = TemperatureUtils.getThresholds(profile.getAgeRange());
            for (MemoModel memo : memos) {

                if (memo.getType()==MemoModel.MEMO_TYPE_MEDICATION) {
                    // Only medication memos with a recorded temperature at or above thresholds[4]
                    // get a next-normal time; it stays null when no later reading lies between
                    // thresholds[0] and thresholds[1].
                    if(memo.getTemperature()!=null && memo.getTemperature()>=thresholds[4]){
                        memo.setNextNomalTime(findFirstNormalTime(memo.getCreateTime(), temperatures, thresholds[0], thresholds[1]));
                    }

                }
                memoAdapters.add(new MemoAdapter(memo));
                // toMinutes truncates, so two memos created in the same minute share a key: the
                // later one in list order replaces the earlier in the map, while both stay in
                // memoAdapters.
                memoMap.put(TimeUnit.MILLISECONDS.toMinutes(memo.getCreateTime()), memo);
            }
            view.showMemos(memoMap, memoAdapters);
        }
    }

    private void calculateStatistics(List<Temperature> temperatures) {

        Long initTime = null;
        Float sumTemperature = null;
        int sumCount = 0;
        List<Temperature> top10Temperature = new ArrayList<>();
        List<Temperature> top20Temperature = new ArrayList<>();
        // Midday split: 12 × 60 × 60 × 1000 = 43 200 000 ms after reportDay; readings before it go
        // to the first chart list, the rest to the second.
        Long halfTime = reportDay + 12 * 60 * 60 * 1000l;
        statistics.reset();

        for (int i = 0; i < temperatures.size(); i++) {
            Temperature temperature = temperatures.get(i);
            // Invalid readings are skipped entirely, so they neither count nor move initTime.
            if (TemperatureUtils.isInvalidTemperature(temperature.getProcessed())) {
                continue;
            }

            if (temperature.getRecordTime() < halfTime) {
                top10Temperature.add(temperature);
            } else {
                top20Temperature.add(temperature);
            }

            // On the first valid reading initTime equals its own time, so its interval below is 0
            // ms.
            if (initTime == null) {
                initTime = temperature.getRecordTime();
            }

            if (sumTemperature == null) {
                // Only values from 34 to 43 inclusive count toward the average, with sumCount
                // starting at 1 on the first such value. Example: 36.0, 44.0, 37.0 gives sum 73.0,
                // count 2, average 36.5.
                if (temperature.getProcessed() != null && temperature.getProcessed() >= 34 && temperature.getProcessed() <= 43) {
                    sumTemperature = temperature.getProcessed();
                    sumCount = 1;
                }
            } else {
                if (temperature.getProcessed() != null && temperature.getProcessed() >= 34 && temperature.getProcessed() <= 43) {
                    sumTemperature += temperature.getProcessed();
                    sumCount++;
                }
            }



            if (temperature.getProcessed() >= 34 && temperature.getProcessed() <= 43) {
                if (lowestTemperature == null || lowestTemperature.getProcessed() > temperature.getProcessed()) {
                    lowestTemperature = temperature;
                }
            }

            if (temperature.getProcessed() >= 34 && temperature.getProcessed() <= 43) {
                if (highestTemperature == null || highestTemperature.getProcessed() < temperature.getProcessed()) {
                    highestTemperature = temperature;
                }
            }

            // The interval from the previous valid reading to this one is credited only when it is
            // shorter than segmentGapMillis; a longer gap adds nothing. Example: readings at 0 and
            // 60 000 ms, both 36.5, add 60 000 ms to normalDuration when that gap is below
            // segmentGapMillis.
            if (temperature.getRecordTime() - initTime < TemperatureChartView.segmentGapMillis) {
                if ((temperature.getProcessed() >= 34 && temperature.getProcessed() <= 43)) {
                    if (normalDuration == null) {
                        normalDuration = temperature.getRecordTime() - initTime;
                    } else {
                        normalDuration += (temperature.getRecordTime() - initTime);
                    }
                }

                // The same interval also goes to abnormalDuration when the reading's level for the
                // profile's age range is 2, so one interval can count toward both totals.
                if (TemperatureUtils.getTemperatureLevel(profile.getAgeRange(), temperature.getProcessed())
                        == 2) {
                    if (abnormalDuration == null) {
                        abnormalDuration = temperature.getRecordTime() - initTime;
                    } else {
                        abnormalDuration += (temperature.getRecordTime() - initTime);
                    }
                }
            }
            // statistics receives every valid reading; it closes a high span itself at a gap of
            // segmentGapMillis or more.
            statistics.onTemperature(profile, temperature);

            // Advancing initTime here makes every interval the gap between consecutive valid
            // readings.
            initTime = temperature.getRecordTime();
        }

        try {
            // flush runs before describe, so the description reflects the state after the last
            // reading. The division happens only when a value was summed, so sumCount is at least
            // 1 there.
            statistics.flush();

            if (sumTemperature != null) {
                averageTemperature = sumTemperature / sumCount;
            }


            showMonitorTime();
            showAbnormalTime();
            showTemperatureSummary();
            view.showHighDes(statistics.describe(context));
            view.showTemperatures(top10Temperature, top20Temperature);

        } catch (Exception e) {

        }

    }

    // Record time of the first reading at or after initTime that lies within the given range
    private Long findFirstNormalTime(long initTime, List<Temperature> temperatures, float lowerTemperature, float upperTemperature) {
        // Returns the first match in list order, which is the earliest only when the readings come
        // sorted by time; returns null when none qualifies.
        for (Temperature temperature : temperatures) {
            if (temperature.getRecordTime() >= initTime && lowerTemperature <= temperature.getProcessed()
                    && temperature.getProcessed() <= upperTemperature) {
                return temperature.getRecordTime();
            }
        }
        return null;
    }

    private void showMonitorTime() {
        if (normalDuration == null) {
            view.showMonitorTime(context.getString(R.string.temperature_report_memo_empty));
        } else {
            // totalHour holds whole minutes. Example: 5 400 000 ms → 90 → 1 h 30 min.
            int totalHour = (int) (normalDuration / 1000 / 60);
            int hour = totalHour / 60;
            int min = totalHour % 60;
            view.showMonitorTime(context.getString(R.string.temperature_report_mornitor_time, String.valueOf(hour), String.valueOf(min)));
        }
    }

    private void showAbnormalTime() {
        if (abnormalDuration == null) {
            view.showNormal(context.getString(R.string.temperature_report_memo_empty));
        } else {
            // Hours are taken modulo a day. Example: 90 061 000 ms (25 h 1 min 1 s) → hour 1, min
            // 1, shown through showNormal.
            int hour = (int) (abnormalDuration % (24 * 3600 * 1000) / (60 * 60 * 1000));
            int min = (int) (abnormalDuration % (60 * 60 * 1000) / (60 * 1000));
            long sec = (abnormalDuration % (60 * 1000)) / 1000;
            view.showNormal(context.getString(R.string.temperature_report_mornitor_time, String.valueOf(hour), String.valueOf(min)));
        }
    }

    private void showTemperatureSummary() {
        // Any value still null gets the placeholder; otherwise AccountSession.formatTemperature
        // formats it.
        if (averageTemperature == null) {
            view.showAverage(context.getString(R.string.temperature_report_memo_empty));
        } else {
            view.showAverage(AccountSession.formatTemperature(context, averageTemperature));
        }

        if (lowestTemperature == null) {
            view.showLowest(context.getString(R.string.temperature_report_memo_empty));
        } else {
            view.showLowest(AccountSession.formatTemperature(context, lowestTemperature.getProcessed()));
        }

        if (highestTemperature == null) {
            view.showHighest(context.getString(R.string.temperature_report_memo_empty));
        } else {
            view.showHighest(AccountSession.formatTemperature(context, highestTemperature.getProcessed()));
        }
    }

}
