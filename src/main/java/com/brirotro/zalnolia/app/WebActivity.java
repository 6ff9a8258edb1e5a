/*
 * Shows the URL passed as an intent extra in a WebView, with an optional title. handleExtras must
 * run before initViews and loadData, since both read the url and title fields it fills. The
 * WebView then reports progress and the page title back to the progress bar and title bar. Back
 * presses walk the WebView history, and the WebView is destroyed with the screen.
 */
package com.brirotro.zalnolia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentWebBinding;

import ui.base.DataBindingActivity;

/**
 * Shows a web page (privacy policy, help, about links) in a WebView. The title bar shows the title
 * given, or else the page's own title; links stay in the WebView, and back steps back through
 * them before it closes the screen.
 */
public class WebActivity extends DataBindingActivity<ContentWebBinding> {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private String url;
    private String title;

    /**
     * Same intent as the two-argument newIntent: the title extra is null, so the title bar shows
     * the page's own title.
     */
    public static Intent createIntent(Context context, String url) {
        return newIntent(context, url, null);
    }

    public static Intent newIntent(Context context, String url) {
        return newIntent(context, url, null);
    }

    /**
     * A null title is still put as an extra. getString returns it as null, and isEmpty treats that
     * like a blank title.
     */
    public static Intent newIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_web;
    }

    @Override
    public void handleExtras(Bundle extras) {
        // Either value may be null if the intent lacked it. initViews and loadData check with
        // isEmpty before using it.
        url = extras.getString(EXTRA_URL);
        title = extras.getString(EXTRA_TITLE);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        if (!TextUtils.isEmpty(title)) {
            binding.titleBar.setTitle(title);
        }
        // JavaScript and DOM storage are turned on for every page loaded here.
        binding.wv.getSettings().setJavaScriptEnabled(true);
        binding.wv.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, links load inside this WebView, which is what gives
        // canGoBack a history to walk.
        binding.wv.setWebViewClient(new WebViewClient());
        binding.wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.pb.setProgress(newProgress);
                // The bar hides only at 100. For example, progress 99 keeps it visible.
                binding.pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title given by the caller wins. Page titles fill in only when it was null or
                // empty.
                if (TextUtils.isEmpty(title)) {
                    binding.titleBar.setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // With no url, nothing loads and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            binding.wv.loadUrl(url);
        }
    }

    @Override
    public void onNavigateBack() {
        // Toolbar back takes the same history check as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (binding.wv.canGoBack()) {
            binding.wv.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the base class's teardown runs.
        binding.wv.destroy();
        super.onDestroy();
    }
}
