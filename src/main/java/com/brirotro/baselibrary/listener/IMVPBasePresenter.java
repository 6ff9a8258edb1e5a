/*
 * Defines the contract a presenter implements, combining calls its host screen forwards by hand
 * with lifecycle callbacks. Android's lifecycle library triggers the annotated callbacks once the
 * presenter is added as an observer of a Lifecycle.
 */
package com.brirotro.baselibrary.listener;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;

public interface IMVPBasePresenter extends LifecycleObserver {
    void initView();

    /**
     * Not tied to a lifecycle event, so the host must call this itself from its own result
     * callback.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults);

    void restoreState(Bundle savedInstanceState);

    /**
     * Each annotated method runs when the observed owner reaches the named event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
