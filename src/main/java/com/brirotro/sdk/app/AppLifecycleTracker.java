/*
 * Tracks whether the app has any started activity by counting onActivityStarted against
 * onActivityStopped. Only those two callbacks change the count; the others do nothing.
 */
package com.brirotro.sdk.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app, so the SDK knows whether the app is in front.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private int started;

    public boolean isForeground() {
        // For example, two activities started and one stopped leaves 1, so the app still counts as
        // in front.
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero: a stop with no matching start leaves 0,
        // so the next start still gives 1.
        if (started > 0) {
            started--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
