/*
 * Loads temperature readings for the current profile between a start and an end time and shows
 * them in the chart view. It also applies the profile's normal range and display type. The times
 * come from the "start" and "end" extras that newInstance packs, and setTimeRange reloads only
 * when a bound changes. Results reach the view through main-thread runnables, and an error leaves
 * the chart as it was.
 */
package com.brirotro.zalnolia.presenter;

import android.os.Bundle;

import androidx.core.util.ObjectsCompat;

import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import app.mvp.LandSpaceChartPresenting;
import app.mvp.LandSpaceChartView;
import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.session.AccountSession;
import app.ui.monitor.LandSpaceFragment;
import app.callback.ListCallback;
import ui.base.BaseFragment;
import util.temperature.TemperatureUtils;

import java.util.List;

public class LandSpaceChartPresenter extends MVPBasePresenter<LandSpaceChartView> implements LandSpaceChartPresenting {

    /**
     * Kept boxed so setTimeRange can compare by value with ObjectsCompat.equals, which also
     * handles null.
     */
    private Long startTime,endTime;

    public LandSpaceChartPresenter(BaseFragment responder) {
        super(responder);
    }

    /**
     * Both arguments must be non-null: putLong takes a primitive, so a null is unboxed and throws
     * NullPointerException.
     */
    public static LandSpaceFragment newInstance(Long startTime, Long endTime) {
        Bundle bundle  = new Bundle();
        bundle.putLong("start",startTime);
        bundle.putLong("end",endTime);
        LandSpaceFragment fragment = new LandSpaceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showTemperatures(List<Temperature> list) {
        view.clearChart();
        view.setTemperatures(list);
    }

    private void loadTemperatures() {
        AccountSession instance = AccountSession.getInstance(context);
        // The profile is passed on even when null; only loadProfileSettings checks for null.
        Profile profile = instance.getProfileLiveData().getValue();
        DataRepository repository = DataRepository.getInstance(context);
        repository.getTemperatures(lifecycleOwner, profile, startTime,endTime, new ListCallback<Temperature>() {
            @Override
            public void onError(NetworkError error) {

            }

            @Override
            public void onSuccess(List<Temperature> list) {
                // An empty result only clears the chart, so the previous points do not stay
                // drawn.
                if (list.isEmpty()){
                    AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.clearChart();
                        }
                    });
                    return;
                }

                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showTemperatures(list);
                    }
                });
            }
        });
    }

    private void loadProfileSettings() {
        Profile profile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (profile != null) {
            // The first two entries of the thresholds for the profile's age range become the
            // normal range's two bounds.
            Float[] ranges = TemperatureUtils.getThresholds(profile.getAgeRange());
            view.setNormalRange(ranges[0], ranges[1]);
            view.setTemperatureType(profile.getTemperatureShowType());
        }
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // The start time and profile settings are applied synchronously, before the asynchronous
        // load begins.
        view.setStartTime(startTime);
        loadProfileSettings();
        loadTemperatures();
    }

    @Override
    public void readArguments(Bundle extras) {
        super.readArguments(extras);
        // Bundle.getLong returns 0 for a missing key, so a fragment without these extras queries
        // from time 0 to time 0.
        startTime = extras.getLong("start");
        endTime = extras.getLong("end");
    }

    @Override
    public void setTimeRange(Long startTime, Long endTime) {
        // Reloads when either bound differs: a new end with the same start reloads, and an
        // identical pair does nothing.
        if(!ObjectsCompat.equals(this.startTime,startTime) || !ObjectsCompat.equals(this.endTime,endTime)){
            this.startTime=startTime;
            this.endTime=endTime;
            loadTemperatures();
        }
    }
}
