/*
 * Shows one of two long text pages, chosen by the type extra. handleExtras stores that extra in
 * pageType, and loadData sets the matching title and content in a scrollable TextView. The
 * activity registers with AppManager for its lifetime.
 */
package com.brirotro.zalnolia.app.me;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import manager.AppManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityProtolBinding;

import ui.base.DataBindingActivity;

public class ProtolActivity extends DataBindingActivity<ActivityProtolBinding> {
    /**
     * 1 or 2 select a page; any other value, including the 0 that getInt returns for a missing
     * key, leaves the title and text unset.
     */
    private int pageType;


    @Override
    public void loadData() {
        // Reads pageType, so handleExtras must run before this for the right page to show.
        if (pageType == 1) {
            setTitle(R.string.about_title1);
            binding.tv.setText(R.string.about_content1);
        } else if (pageType == 2) {
            setTitle(R.string.about_title2);
            binding.tv.setText(R.string.about_content2);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Lets the TextView scroll its own text.
        binding.tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protol;
    }

    @Override
    public void handleExtras(Bundle extras) {
        pageType = extras.getInt("type");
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
