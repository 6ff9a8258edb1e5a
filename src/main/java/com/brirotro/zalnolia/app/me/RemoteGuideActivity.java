/*
 * Walks the user through a paged set of guide images. initData attaches a RemoteGuidePagerAdapter
 * to the ViewPager and binds the page indicator to it. Each tap on the continue button moves one
 * page forward, and a tap on the last page closes the screen. The length of
 * RemoteGuidePagerAdapter.remoteGuideImages gives the page count.
 */
package com.brirotro.zalnolia.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import manager.AppManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityRemoteGuideBinding;

import app.guide.RemoteGuidePagerAdapter;

import ui.base.DataBindingActivity;

public class RemoteGuideActivity extends DataBindingActivity<ActivityRemoteGuideBinding> implements
        View.OnClickListener {

    // Advances one page; past the last guide page the screen is closed.
    private void goToNextPage() {
        int nextItem = binding.viewPager.getCurrentItem() + 1;
        // The bound is the image array length, so with three images a tap on index 2 gives 3 and
        // closes the screen instead of moving.
        if (nextItem >= RemoteGuidePagerAdapter.remoteGuideImages.length) {
            close();
        } else {
            binding.viewPager.setCurrentItem(nextItem);
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, RemoteGuideActivity.class);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initViews() {
        binding.btGoon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        RemoteGuidePagerAdapter adpater = new RemoteGuidePagerAdapter(this);
        binding.viewPager.setAdapter(adpater);
        binding.viewPager.setCurrentItem(0);
        // Binding the indicator to the pager keeps its position in step with the current page.
        binding.circlePageIndicator.setViewPager(binding.viewPager);
        binding.circlePageIndicator.setCurrentItem(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_guide;
    }

    @Override
    public void handleExtras(Bundle extras) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btGoon:
                goToNextPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, the same pairing used by HelpActivity and
        // ProtolActivity.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);

    }
}
