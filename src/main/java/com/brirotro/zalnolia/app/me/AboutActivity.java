/*
 * Shows the app version that the presenter sends through showVersion, and turns taps on three text
 * links into web pages. initViews makes the activity the click listener for all three links.
 * onClick routes each tap by view id to a helper that starts WebActivity with a fixed address.
 * createPresenter builds an AboutPresenter that holds this view.
 */
package com.brirotro.zalnolia.app.me;

import android.view.View;

import ui.base.PresenterActivity;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.databinding.ActivityAboutBinding;
import com.brirotro.zalnolia.presenter.AboutPresenter;

import app.mvp.AboutView;
import app.mvp.AboutPresenting;

public class AboutActivity extends PresenterActivity<ActivityAboutBinding, AboutPresenting>
        implements AboutView, View.OnClickListener {

    /**
     * Called by the presenter; the string is shown as given, with no formatting here.
     */
    @Override
    public void showVersion(String message) {
        binding.tvVersion.setText(message);
    }

    private void openCompanyWebsite() {
        startActivity(WebActivity.newIntent(this, "https://www.vendor.example/cn"));
    }

    private void openUserAgreement() {
        startActivity(WebActivity.newIntent(this, "https://www.vendor.example/cn/privacy-0"));
    }

    private void openPrivacyPolicy() {
        startActivity(WebActivity.newIntent(this, "https://www.vendor.example/cn/privacy"));
    }

    /**
     * Ids without a case fall through the switch and do nothing; only the three views registered
     * in initViews reach a helper.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvComplanyWeb:
                openCompanyWebsite();
                break;
            case R.id.tvProtol1:
                openUserAgreement();
                break;
            case R.id.tvProtol2:
                openPrivacyPolicy();
                break;
        }
    }

    @Override
    public void initViews() {
        binding.tvComplanyWeb.setOnClickListener(this);
        binding.tvProtol1.setOnClickListener(this);
        binding.tvProtol2.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public AboutPresenting createPresenter() {
        return new AboutPresenter(this);
    }
}
