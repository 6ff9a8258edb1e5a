/*
 * Hosts the two pairing screens in one container, with a scan-connect fragment at index 0 and a
 * scan-code fragment at index 1, and swaps them with replace. resetView builds both fragments and
 * shows the first, and showFragment moves between them. Every close() call, including the one in
 * finishConnect, sets RESULT_OK for the caller.
 */
package com.brirotro.zalnolia.app.equipment;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentConnectBinding;
import com.brirotro.zalnolia.presenter.ConnectFatherPresenter;

import app.mvp.ConnectFatherPresenting;
import app.mvp.ConnectFatherView;

import app.equipment.ScanCodeFragment;
import app.equipment.ScanConnectFragment;

public class ConnectActivity extends PresenterActivity<ContentConnectBinding, ConnectFatherPresenting> implements ConnectFatherView {
    private Fragment[] fragments;
    private int currentIndex;

    public static Intent createIntent(Context context) {
        return new Intent(context, ConnectActivity.class);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public ConnectFatherPresenting createPresenter() {
        return new ConnectFatherPresenter(this);
    }

    /**
     * Requests for the current index are ignored; resetView must have built the fragments first,
     * and position must be 0 or 1.
     */
    public void showFragment(int position) {
        if (position == currentIndex) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(binding.flConnect.getId(), fragments[position])
                .commit();
        currentIndex = position;
    }

    /**
     * Ends the pairing flow from either scan screen: back to the caller with RESULT_OK.
     */
    public void finishConnect() {
        close();
    }

    @Override
    public void close() {
        // Set before the base close runs, so the result is in place when the activity ends.
        setResult(RESULT_OK);
        super.close();
    }

    @Override
    public void resetView() {
        // Each call makes new fragment instances and resets currentIndex to 0, so a later
        // showFragment(0) does nothing.
        ScanConnectFragment scanConnectFragment = ScanConnectFragment.newInstance();
        fragments = new Fragment[]{scanConnectFragment,
                ScanCodeFragment.newInstance()};
        currentIndex = 0;
        getSupportFragmentManager().beginTransaction()
                .replace(binding.flConnect.getId(), scanConnectFragment)
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_connect;
    }
}
