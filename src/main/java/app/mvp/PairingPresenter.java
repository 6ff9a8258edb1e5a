package app.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * SelectPhotoPresenting driving a pairing flow: start, clear, cancel, finish and show a code.
 */
public interface PairingPresenter extends SelectPhotoPresenting {

    void startPairing();

    void clearPairing();

    void cancelPairing();

    void finishPairing();

    /**
     * Only the lifecycle methods below are bound to Lifecycle events; pairing calls are not.
     */
    void showPairingCode(String message);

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
