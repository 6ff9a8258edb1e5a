/*
 * Shows one member's temperature history: the profile header, two threshold values for the
 * profile's age range, the highest normal-range reading, the number of high spans and a
 * per-quarter count of device operations. readArguments() must run before onViewReady(), which
 * dereferences the profile it stores. loadHistory() fetches readings for a chosen range, and
 * processTemperatures() redraws the chart and recomputes both maxTemperature and repository on the
 * main thread, so every pass starts from a reset state.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.model.DeviceOperation;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import ui.base.BaseFragment;

import java.util.Calendar;
import java.util.List;

import app.mvp.MemberHistoryView;
import app.mvp.MemberHistoryPresenting;

import app.error.NetworkError;

import app.callback.ListCallback;

import app.ui.TemperatureReport;

import member.MemberHistoryFragment;

import util.temperature.TemperatureUtils;

import app.ble2.BleDeviceManager2;
import app.ble2.ConnectionState;
import app.concurrent.AppExecutor;
import app.api.DataRepository;

public class MemberHistoryPresenter extends MVPBasePresenter<MemberHistoryView> implements MemberHistoryPresenting {

    private Profile profile;
    /**
     * Unit for displayed values; setProfile() keeps it in step with the profile.
     */
    private int showType = Profile.TEMPERATURE_SHOW_DEGREES;
    /**
     * Highest reading between 34 and 43 in the last loaded list; 0 when none qualified.
     */
    private float maxTemperature = 0f;
    private TemperatureReport repository = new TemperatureReport();

    public MemberHistoryPresenter(BaseFragment baseFragment) {
        super(baseFragment);
    }

    /**
     * The "profile" key must match the key read in readArguments.
     */
    public static MemberHistoryFragment newInstance(Profile profile) {
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        MemberHistoryFragment fragment = new MemberHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows maxTemperature in the profile's unit, converting from Celsius when the unit is not
     * degrees.
     */
    private void showAverageTemperature() {
        if (showType == Profile.TEMPERATURE_SHOW_DEGREES) {
            view.showHighTemperature(TemperatureUtils.CELSIUS_FORMAT.format(maxTemperature));
        } else {
            float f = TemperatureUtils.celsiusToFahrenheit(maxTemperature);
            view.showHighTemperature(TemperatureUtils.FAHRENHEIT_FORMAT.format(f));
        }

    }

    private void loadQuarterlyCounts() {
        Calendar c = Calendar.getInstance();
        // quarter holds the current month, 1 to 12, not a quarter index.
        int quarter = c.get(Calendar.MONTH) + 1;
        int[] themeArray = {1, 4, 7, 10};

        // Each pass reuses c within the current year; e.g. startMonth 4 gives begin at 1 April
        // 00:00:00.000 and end at the last day of June, 23:59:59.999, since getActualMaximum is
        // read after the month is moved to June.
        for (int i = 0; i < 4; i++) {
            int startMonth = themeArray[i];
            int endMonth = startMonth + 2;

            c.set(Calendar.MONTH, startMonth - 1);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long begin = c.getTimeInMillis();
            c.set(Calendar.MONTH, endMonth - 1);
            int day = c.getActualMaximum(Calendar.DATE);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            long end = c.getTimeInMillis();

            DataRepository.getInstance(context).getDeviceOperations(lifecycleOwner, profile, begin, end, new ListCallback<DeviceOperation>() {
                @Override
                public void onSuccess(List<DeviceOperation> models) {
                    int yourCount = models.size();

                    // Only the quarter containing the current month adds one while a device is
                    // connected; in May that is the pass with startMonth 4.
                    if (startMonth <= quarter && quarter <= endMonth) {
                        if (BleDeviceManager2.connectionState == ConnectionState.Connected) {
                            yourCount++;
                        }
                    }

                    int finalYourCount = yourCount;

                    AppExecutor.getInstance().executeOnMainThread(() -> {
                        // The view receives each quarter's start month, 1, 4, 7 or 10, as its key.
                        showQuarter( startMonth,finalYourCount);
                    });
                }

                @Override
                public void onError(NetworkError error) {

                }

                private void showQuarter(int quarter, int count) {
                    view.showQuarterCount(quarter, String.valueOf(count));
                }

            });

        }
    }

    private void loadTemperatures(Profile profile, Long startTime, Long endTime) {
        DataRepository.getInstance(context).getTemperatures(lifecycleOwner, profile, startTime, endTime, new ListCallback<Temperature>() {
            @Override
            public void onError(NetworkError error) {
            }

            @Override
            public void onSuccess(List<Temperature> listData) {
                // An empty result leaves the chart and figures from the previous load unchanged.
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

    private void processTemperatures(List<Temperature> listData) {
        view.clearChart();
        view.showTemperatures(listData);

        // Both accumulators are reset so a new range never mixes with the previous one.
        maxTemperature = 0f;
        repository.reset();
        for (Temperature item : listData) {

            float realValue = item.getProcessed();
            if (TemperatureUtils.isInvalidTemperature(realValue)) continue;

            // Readings outside 34 to 43 still reach the report but cannot become the maximum.
            if (realValue >= 34 && realValue <= 43) {
                if (realValue > maxTemperature) {
                    maxTemperature = realValue;
                }
            }

            // Every valid reading goes into the report; it closes a high span itself at a gap of
            // segmentGapMillis or more, where a new measuring session starts.
            repository.onTemperature(profile, item);
        }

        // Any exception from the report or formatting silently skips the count and maximum
        // updates.
        try {
            repository.flush();
            view.showHighCount(String.valueOf(repository.segmentCount()));
            showAverageTemperature();
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onViewReady() {
        super.onViewReady();
        view.showTemperatureType(profile.getTemperatureShowType());

        // The first two thresholds for the profile's age range are shown as bounds.
        Float[] floats = TemperatureUtils.getThresholds(profile.getAgeRange());
        view.showBounds(floats[0], floats[1]);

        // Runs before the zero placeholder below so showType already matches the profile's unit.
        setProfile(profile);
        if (showType == Profile.TEMPERATURE_SHOW_DEGREES) {
            view.showHighTemperature(TemperatureUtils.CELSIUS_FORMAT.format(0L));
        } else {
            view.showHighTemperature(TemperatureUtils.FAHRENHEIT_FORMAT.format(0L));
        }

        loadQuarterlyCounts();
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        profile = (Profile) savedInstanceState.getSerializable("profile");
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
        showType = profile.getTemperatureShowType();

        view.showProfile(profile);
        view.showProfileName(profile.getProfileName());
    }

    @Override
    public void loadHistory(long startTime, long endTime) {
        view.showRange(startTime, endTime);
        loadTemperatures(profile, startTime, endTime);
    }

}
