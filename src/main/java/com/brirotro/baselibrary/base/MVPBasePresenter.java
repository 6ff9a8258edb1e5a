package com.brirotro.baselibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import mvp.Presenter;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import ui.base.BaseActivity;
import ui.base.BaseFragment;

/**
 * Base of the app's presenters. It holds the screen (as the view V, its activity, fragment,
 * context and lifecycle owner) and turns the screen's calls into the hooks subclasses write:
 * extras and arguments go to readArguments, the ready views to bindActionView then onViewReady,
 * lifecycle start and resume to onStart2 and onResume2, activity results to onActivityResult,
 * and permission results to EasyPermissions (onPermissionsGranted/Denied and the
 * AfterPermissionGranted methods of the subclass).
 */
public abstract class MVPBasePresenter<V> implements Presenter {

    protected V view;
    protected Context context;
    protected FragmentActivity activity;
    protected BaseFragment fragment;
    protected LifecycleOwner lifecycleOwner;
    protected LifecycleOwner owner;

    @SuppressWarnings("unchecked")
    public MVPBasePresenter(BaseActivity activity) {
        this.view = (V) activity;
        this.activity = activity;
        this.context = activity;
        this.lifecycleOwner = activity;
        this.owner = activity;
    }

    /** Called from the fragment's onCreate, when it is attached to its activity. */
    @SuppressWarnings("unchecked")
    public MVPBasePresenter(BaseFragment fragment) {
        this.view = (V) fragment;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.context = fragment.getContext();
        this.lifecycleOwner = fragment;
        this.owner = fragment;
    }

    @Override
    public void handleExtras(Bundle extras) {
        readArguments(extras);
    }

    @Override
    public void handleArguments(Bundle arguments) {
        readArguments(arguments);
    }

    @Override
    public void loadData() {
        bindActionView();
        onViewReady();
    }

    @Override
    public void initData() {
        bindActionView();
        onViewReady();
    }

    /** The screen's extras or arguments. */
    public void readArguments(Bundle extras) {
    }

    /** The views exist: wire the views the presenter acts on. */
    public void bindActionView() {
    }

    /** The views exist: start loading. */
    public void onViewReady() {
    }

    public void onStart2() {
    }

    public void onResume2() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /** Asks for the permissions through the screen, explaining why with rationaleRes first if needed. */
    public void requestPermissions(int rationaleRes, int requestCode, String... perms) {
        PermissionRequest.Builder builder = fragment != null
                ? new PermissionRequest.Builder(fragment, requestCode, perms)
                : new PermissionRequest.Builder(activity, requestCode, perms);
        EasyPermissions.requestPermissions(builder.setRationale(rationaleRes).build());
    }

    /** A dialog that leads to the app's settings, for permissions the user refused for good. */
    public AppSettingsDialog.Builder settingsDialogBuilder() {
        return fragment != null ? new AppSettingsDialog.Builder(fragment) : new AppSettingsDialog.Builder(activity);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        onStart2();
    }

    @Override
    public void onResume() {
        onResume2();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
