/*
 * Declares the feedback presenter: a submit call, plus the Presenter lifecycle methods that an
 * androidx Lifecycle observer runs on the matching events.
 */
package app.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import mvp.Presenter;

/**
 * Presenter of the feedback screen; submitFeedback has no lifecycle annotation.
 */
public interface FeedbackPresenting extends Presenter {

    /**
     * Takes no arguments, so the data to submit has to come from the implementation's own state or
     * its view.
     */
    void submitFeedback();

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
