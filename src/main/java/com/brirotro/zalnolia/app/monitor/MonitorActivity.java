/*
 * Hosts a monitoring screen that swaps two fragments in R.id.flMonitor by orientation: portrait
 * shows the MonitorPresenter fragment, landscape the LandSpaceChartPresenter one. It holds the
 * time range shared through TimeRange, which starts as the current day in initData. The landscape
 * fragment is created with the range in effect at that moment. Fragments are hidden and shown
 * rather than replaced, so each keeps its state across switches.
 */
package com.brirotro.zalnolia.app.monitor;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityMonitorBinding;
import com.brirotro.zalnolia.presenter.LandSpaceChartPresenter;
import com.brirotro.zalnolia.presenter.MonitorPresenter;
import com.brirotro.zalnolia.presenter.ShareFatherPresenter;

import app.mvp.ShareView;
import app.mvp.ShareFatherPresenting;
import app.ui.monitor.TimeRange;

import java.util.Calendar;

public class MonitorActivity extends PresenterActivity<ActivityMonitorBinding, ShareFatherPresenting> implements ShareView, TimeRange
{

    public static Intent createIntent(Context context)
    {
        return new Intent(context, MonitorActivity.class);
    }

    /**
     * Tag of the fragment on screen; null before the first switch, so the first call hides
     * nothing.
     */
    private String currentTag;

    /**
     * Returns early for the tag already shown. Otherwise it hides the current fragment and then
     * shows the one registered under the new tag, or creates and adds it. Both steps are committed
     * in one transaction.
     */
    private void switchFragment(String tag)
    {
        if (TextUtils.equals(currentTag, tag))
        {
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (!TextUtils.isEmpty(currentTag))
        {
            Fragment currentFragment = supportFragmentManager.findFragmentByTag(currentTag);
            if (currentFragment != null)
            {
                beginTransaction.hide(currentFragment);
            }
        }
        currentTag = tag;
        Fragment nextFragment = supportFragmentManager.findFragmentByTag(tag);
        if (nextFragment == null)
        {
            if ("MonitorActivity_tag1".equals(tag))
            {
                nextFragment = MonitorPresenter.newInstance();
            } else if ("MonitorActivity_tag2".equals(tag))
            {
                nextFragment = LandSpaceChartPresenter.newInstance(rangeStart, rangeEnd);
            }
            // currentTag already equals tag, so the fragment is registered under the name later
            // lookups use.
            beginTransaction.add(R.id.flMonitor, nextFragment, currentTag);
        } else
        {
            beginTransaction.show(nextFragment);
        }
        beginTransaction.commit();
    }


    /**
     * Null until initData runs; getStartTime and getEndTime unbox these, so they must not be
     * called earlier.
     */
    private Long rangeStart;
    private Long rangeEnd;

    @Override
    public long getEndTime()
    {
        return rangeEnd;
    }

    @Override
    public long getStartTime()
    {
        return rangeStart;
    }

    /**
     * Updates only the fields; nothing is pushed to fragments that already exist.
     */
    @Override
    public void setTimeRange(long start, long end)
    {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    @Override
    public void initData()
    {
        setClickListeners();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // With the time fields zeroed, today at 00:00:00.000 gives a rangeEnd of 23:59:59.000 on
        // the same day.
        calendar.set(Calendar.MILLISECOND, 0);
        rangeStart = calendar.getTimeInMillis();
        // last second of the current day
        rangeEnd = rangeStart + 86400000L - 1000L;
        // Picks the first fragment from the orientation at start; an orientation other than
        // portrait or landscape shows none.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                switchFragment("MonitorActivity_tag1");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                switchFragment("MonitorActivity_tag2");
                break;
            default:
                break;
        }
    }

    public void setClickListeners()
    {

    }

    @Override
    public void initViews()
    {

    }

    @Override
    public ShareFatherPresenting createPresenter()
    {
        return new ShareFatherPresenter(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_monitor;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Applies the same orientation mapping when a configuration change reaches this activity;
        // switchFragment turns a repeat of the current orientation into a no-op.
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        switch (orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                switchFragment("MonitorActivity_tag1");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                switchFragment("MonitorActivity_tag2");
                break;
            default:
                break;
        }
    }
}
