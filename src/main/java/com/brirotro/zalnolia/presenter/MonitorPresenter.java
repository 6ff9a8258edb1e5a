/*
 * Drives the live monitor screen for the session's selected profile over the current day.
 * onViewReady() starts a timer that shows a random title and content pair every ten seconds, sets
 * startTime and endTime to today's bounds and, when a profile is selected, loads today's readings.
 * processTemperatures() then recomputes the monitoring time, the peak reading and the time spent
 * high, holding them in fields shared with showCurrentTemperature(). onDestroy() must stop the
 * timer, which otherwise keeps posting to the view.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.widget.TemperatureChartView;

import app.ui.monitor.MonitorFragment;

import ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.mvp.MonitorPresenting;
import app.mvp.MonitorView;

import app.error.NetworkError;

import app.callback.ListCallback;

import app.ui.TemperatureReport;

import app.concurrent.AppExecutor;
import app.api.DataRepository;
import app.session.AccountSession;
import util.temperature.TemperatureUtils;

public class MonitorPresenter extends SharePresenter<MonitorView> implements MonitorPresenting {

    private Long startTime;
    private Long endTime;
    /**
     * Sum in milliseconds of the gaps between consecutive in-range readings closer together than
     * segmentGapMillis; null until one gap is counted.
     */
    private Long monitorDuration = null;
    /**
     * Highest in-range reading counted in the monitoring time; null when none.
     */
    private Temperature peakTemperature;
    private TemperatureReport feverStats = new TemperatureReport();

    private DecimalFormat twoDigitFormat = new DecimalFormat("00");
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Indexed together with contentResIds, so both arrays must keep the same length and order.
     */
    private static final int[] titleResIds = {
            R.string.monitor_title1,
            R.string.monitor_title2,
            R.string.monitor_title3,
            R.string.monitor_title4,
            R.string.monitor_title5,
            R.string.monitor_title6,
            R.string.monitor_title7,
            R.string.monitor_title8
    };

    private static final int[] contentResIds = {
            R.string.monitor_content1,
            R.string.monitor_content2,
            R.string.monitor_content3,
            R.string.monitor_content4,
            R.string.monitor_content5,
            R.string.monitor_content6,
            R.string.monitor_content7,
            R.string.monitor_content8,

    };

    public MonitorPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }


    private void refreshData(Profile profile) {
        view.showStartTime(startTime);
        loadTemperatures(profile, startTime, endTime);
    }

    private void loadTemperatures(Profile profile, Long startTime, Long endTime) {
        DataRepository.getInstance(context).getTemperatures(lifecycleOwner, profile, startTime, endTime, new ListCallback<Temperature>() {
            @Override
            public void onError(NetworkError error) {
            }

            @Override
            public void onSuccess(List<Temperature> listData) {

                // An empty day leaves the previous chart and figures in place.
                if (listData.isEmpty()) return;

                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        processTemperatures(listData);

                    }
                });

            }
        });
    }

    public static MonitorFragment newInstance() {
        Bundle args = new Bundle();
        MonitorFragment fragment = new MonitorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void processTemperatures(List<Temperature> listData) {
        peakTemperature = null;
        monitorDuration = null;
        view.clearChart();
        view.showTemperatureList(listData);

        feverStats.reset();

        // Set by the first valid reading, even one outside 34 to 43, and afterwards only by
        // in-range readings, so out-of-range readings do not break the gap chain.
        Long lastTime = null;

        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();

        for (Temperature item : listData) {

            if (TemperatureUtils.isInvalidTemperature(item.getProcessed())) continue;

            if (lastTime == null) {
                lastTime = item.getRecordTime();
            }

            if (item.getProcessed() < 34 || item.getProcessed() > 43)
                continue;

          //如果与上一个数据相隔超过分段间隔，则代表：两次测量不在同一次会话
            if (item.getRecordTime() - lastTime < TemperatureChartView.segmentGapMillis) {
                // E.g. readings at 10:00, 10:05 and 10:07 with gaps under segmentGapMillis add 0,
                // 5 and 2 minutes, so monitorDuration is 7 minutes.
                monitorDuration = monitorDuration == null ? (item.getRecordTime() - lastTime) :
                        (monitorDuration + (item.getRecordTime() - lastTime));

                if (item.getRecordTime() - lastTime <  TemperatureChartView.segmentGapMillis) {
                    if (peakTemperature == null || (peakTemperature.getProcessed() < item.getProcessed())) {
                        peakTemperature = item;
                    }

                }
            }
            // feverStats receives every in-range reading; it closes a high span itself at a gap
            // of segmentGapMillis or more.
            feverStats.onTemperature(profile, item);

            lastTime = item.getRecordTime();
        }

        // Any exception here skips the remaining text updates without a message.
        try {
            feverStats.flush();
            // Milliseconds become whole minutes, then hours and minutes; 5,400,000 ms gives 90
            // minutes, shown as 01 and 30.
            long minuteDuration = feverStats.totalDuration()/1000L/60L;
            int h = (int) (minuteDuration / 60);
            int m = (int) (minuteDuration % 60);
            view.showHighTime(twoDigitFormat.format(h), twoDigitFormat.format(m));
            // With no counted gap the previous monitoring time stays on screen.
            if (monitorDuration != null) {
                long fd = monitorDuration/1000/60;
                h = (int) (fd/60);
                m = (int) (fd%60);
                view.showTime(twoDigitFormat.format(h), twoDigitFormat.format(m));
            }

            if (peakTemperature != null) {
                // A null profile falls through to the Fahrenheit branch.
                if (profile != null && profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_DEGREES) {
                    view.showHighTemperature(TemperatureUtils.CELSIUS_FORMAT.format(peakTemperature.getProcessed()));
                } else {
                    float f = TemperatureUtils.celsiusToFahrenheit(peakTemperature.getProcessed());
                    view.showHighTemperature(TemperatureUtils.FAHRENHEIT_FORMAT.format(f));
                }
            }
        } catch (Exception ignored) {

        }

    }

    private void showCurrentTemperature(Profile profile) {
        // On the first onViewReady peakTemperature is still null, so only the unit is shown until
        // readings arrive.
        if (peakTemperature != null) {
            if (profile.getTemperatureShowType() == Profile.TEMPERATURE_SHOW_DEGREES) {
                view.showHighTemperature(TemperatureUtils.CELSIUS_FORMAT.format(peakTemperature.getProcessed()));
            } else {
                float f = TemperatureUtils.celsiusToFahrenheit(peakTemperature.getProcessed());
                view.showHighTemperature(TemperatureUtils.FAHRENHEIT_FORMAT.format(f));
            }
        }
        view.showTemperatureType(profile.getTemperatureShowType());
    }


    private void startTitleTimer() {

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Picks an index from 0 to 7 on the timer's own thread, then moves to the main
                // thread to touch the view.
                int position = (int) (Math.random()*titleResIds.length);
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.showTitle(context.getString((titleResIds[position])),
                                context.getString(contentResIds[position]));
                    }
                });
            }
        };
        timer = new Timer();
        // First title after one second, then every ten seconds.
        timer.schedule(timerTask, 1000, 10000);
    }

    /**
     * Cancelling both lets the timer thread end; the fields are cleared so a repeated call does
     * nothing.
     */
    private void stopTitleTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public void onViewReady() {
        super.onViewReady();
        startTitleTimer();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();
        // End is today's midnight plus 86,400,000 ms minus 1,000, one second before the next
        // midnight on a 24-hour day.
        endTime = calendar.getTimeInMillis() + 1000 * 60 * 60 * 24 - 1000;

        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        // Without a selected profile nothing is loaded, though the title timer still runs.
        if (profile != null) {
            showCurrentTemperature(profile);
            refreshData(profile);
        }

    }

    @Override
    public void onDestroy() {
        // Without this the title task keeps running every ten seconds after the screen is
        // destroyed.
        stopTitleTimer();
        super.onDestroy();
    }

}
