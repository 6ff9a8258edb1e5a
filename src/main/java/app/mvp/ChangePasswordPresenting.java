/*
 * Declares what the change-password presenter offers: one password-change call, plus the Presenter
 * lifecycle methods that an androidx Lifecycle observer invokes as the owner moves through its
 * states.
 */
package app.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import mvp.Presenter;

/**
 * Presenter of the change-password screen; each lifecycle method is bound to its androidx Lifecycle
 * event.
 */
public interface ChangePasswordPresenting extends Presenter {

    /**
     * Carries no event annotation, so it runs only when the screen calls it directly.
     */
    void changePassword(String currPwd, String newPwd1, String newPwd2);

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop();

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
