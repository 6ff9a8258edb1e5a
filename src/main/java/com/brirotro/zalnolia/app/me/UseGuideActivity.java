/*
 * Shows a caller-supplied set of image resources in a pager and returns RESULT_OK when the user
 * leaves. createIntent stores the int array under "resID" and handleExtras reads it back into
 * imageIds. Both initViews and onClick depend on imageIds, so it must be set before either of them
 * runs. Each click advances one page, and a click on the last page closes. isFirstEnter lets
 * callers check a stored flag before opening the screen.
 */
package com.brirotro.zalnolia.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityUseGuideBinding;

import ui.base.DataBindingActivity;

import manager.AppManager;

import app.guide.GuideImagePagerAdapter;

public class UseGuideActivity extends DataBindingActivity<ActivityUseGuideBinding> implements View.OnClickListener {

    public static final int[] guideImages = new int[]{R.mipmap.ic_guide_pair1, R.mipmap.ic_guide_pair2, R.mipmap.ic_guide_pair3};

    private int[] imageIds;

    public static boolean isFirstEnter(Context context) {
        // Reads the default SharedPreferences flag firstEnterPareCode and returns true when it was
        // never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstEnterPareCode", true);
    }

    public static Intent createIntent(Context context, int[] resIDs) {
        Intent intent = new Intent(context, UseGuideActivity.class);
        // This key must match the one read in handleExtras.
        intent.putExtra("resID", resIDs);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_guide;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void handleExtras(Bundle savedInstanceState) {
        // imageIds then sets both the pages in the pager and the last-page test in onClick.
        imageIds = savedInstanceState.getIntArray("resID");
    }

    @Override
    public void initViews() {
        // The activity goes in as the context and again as the third argument; onClick below is
        // its click handler.
        GuideImagePagerAdapter adapter = new GuideImagePagerAdapter(this, imageIds, this);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        int pagerPosition = binding.viewPager.getCurrentItem();
        // The last valid index is length minus one. With three ids, clicks on pages 0 and 1 move
        // to 1 and 2, and a click on page 2 closes. An empty array gives -1, so the first click
        // closes.
        if (pagerPosition < imageIds.length - 1) {
            pagerPosition++;
            binding.viewPager.setCurrentItem(pagerPosition);
        } else {
            close();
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

    @Override
    public void close() {
        // close and onBackPressed both set RESULT_OK, so the caller gets the same result however
        // the guide ends.
        setResult(RESULT_OK);
        super.close();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
