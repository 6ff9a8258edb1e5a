/*
 * Walks the user through a paged guide. initViews sets a UserGuidePagerAdapter on the pager and
 * ties the circle indicator to it, and each press of btGoon moves one page forward. Pressing past
 * the last page closes the activity. The page count comes from the static
 * UserGuidePagerAdapter.guideImages, not from the adapter instance. The activity registers with
 * AppManager for its lifetime.
 */
package com.brirotro.zalnolia.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityToUseGuideBinding;

import ui.base.DataBindingActivity;

import manager.AppManager;

import app.guide.UserGuidePagerAdapter;

public class ToUseGuideActivity extends DataBindingActivity<ActivityToUseGuideBinding> implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, ToUseGuideActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_use_guide;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadData() {
        binding.btGoon.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        UserGuidePagerAdapter adapter = new UserGuidePagerAdapter(this);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setCurrentItem(0);
        // Once bound, the indicator follows the pager, so both start at page 0.
        binding.circlePageIndicator.setViewPager(binding.viewPager);
        binding.circlePageIndicator.setCurrentItem(0);
    }

    @Override
    public void handleExtras(Bundle savedInstanceState) {

    }

    /**
     * Closes instead of advancing when the next index reaches guideImages.length. With three
     * images, a press on page 2 makes 3, which is not below 3, so the guide closes and the pager
     * is never asked for an out-of-range page.
     */
    private void goToNextPage() {
        int pagerPosition = binding.viewPager.getCurrentItem();
        pagerPosition++;
        if (pagerPosition >= UserGuidePagerAdapter.guideImages.length) {
            close();
        } else {
            binding.viewPager.setCurrentItem(pagerPosition);
        }
    }

    @Override
    public void onClick(View view) {
        // Only btGoon is handled; any other view that gets this listener is ignored.
        if (view.getId() == R.id.btGoon) {
            goToNextPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
