/*
 * Hosts a member's history and switches between a portrait history fragment and a landscape chart
 * when the orientation changes. handleExtras must set profile before initData builds the history
 * fragment. The activity also holds the time range for TimeRange. initData starts the range at
 * today, setTimeRange replaces it, and showFragment hands the current range to the chart when the
 * chart is first added.
 */
package com.brirotro.zalnolia.app.member;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityMemberHistoryBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.presenter.LandSpaceChartPresenter;
import com.brirotro.zalnolia.presenter.MemberHistoryPresenter;
import com.brirotro.zalnolia.presenter.ShareFatherPresenter;

import ui.base.BaseFragment;

import app.mvp.ShareView;
import app.mvp.ShareFatherPresenting;

import member.MemberHistoryFragment;

import java.util.Calendar;

import app.ui.monitor.TimeRange;

public class MemberHistoryFatherActivity extends PresenterActivity<ActivityMemberHistoryBinding, ShareFatherPresenting> implements ShareView, TimeRange {

    private Profile profile;
    private BaseFragment[] fragments;
    private int currentIndex;

    /**
     * These are boxed, but initData sets them before the getters unbox them.
     */
    private Long endTime;
    private Long startTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_history;
    }

    @Override
    public ShareFatherPresenting createPresenter() {
        return new ShareFatherPresenter(this);
    }

    @Override
    public void initData() {
        initListener();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        startTime = calendar.getTimeInMillis();
        // 3600 * 1000 * 24 is 86,400,000 ms, and subtracting 1000 makes the range end at 23:59:59
        // of the day that starts at local midnight. The product fits in an int.
        endTime = startTime + (3600 * 1000 * 24) -1000;
        MemberHistoryFragment fragment = MemberHistoryPresenter.newInstance(profile);
        // Index 0 is the portrait history and index 1 is the landscape chart. The chart is made
        // again on its first show, with the range that the history shows then.
        fragments = new BaseFragment[] {
                fragment,
                LandSpaceChartPresenter.newInstance(startTime,endTime)
        };
        // Only the history fragment is added here. The chart is added on the first
        // showFragment(1).
        getSupportFragmentManager().beginTransaction().replace(binding.flHistory.getId(),fragment).show(fragment).commit();
        currentIndex = 0;
    }

    public void initListener() {

    }

    @Override
    public void initViews() {
    }

    @Override
    public void handleExtras(Bundle savedInstanceState) {
        super.handleExtras(savedInstanceState);
        profile = (Profile) savedInstanceState.getSerializable("profile");
    }

    public static Intent createIntent(Context context, Profile profile) {
        Intent intent = new Intent(context,MemberHistoryFatherActivity.class);
        intent.putExtra("profile",profile);
        return intent;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setTimeRange(long startTime, long endTime) {
        // showFragment reads these values when it builds the chart.
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private void showFragment(int index){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current fragment is hidden first. When index equals currentIndex, it is hidden and
        // shown again in the same transaction.
        transaction.hide(fragments[currentIndex]);
        if(!fragments[index].isAdded()){
            if (index == 1) {
                // Recreated here so the chart gets the range that holds at this moment, not the
                // one from initData.
                fragments[1] = LandSpaceChartPresenter.newInstance(startTime, endTime);
            }
            transaction.add(binding.flHistory.getId(),fragments[index]);
        }
        // commitAllowingStateLoss avoids the exception that a plain commit throws after state has
        // been saved.
        transaction.show(fragments[index]).commitAllowingStateLoss();
        currentIndex = index;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself.
        // Orientation values other than portrait and landscape leave the shown fragment as it is.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            showFragment(0);
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            showFragment(1);
        }
    }
}
