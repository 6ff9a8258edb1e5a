package app.mvp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Presenter of the profile-info screen: age range and gender choice, history, photo and nickname.
 */
public interface ProfileInfoPresenting extends SelectPhotoPresenting {

    void selectGender();

    void selectAgeRange();

    void openHistory();

    void openPhoto();

    /**
     * Only the lifecycle methods below are bound to Lifecycle events; the calls above are not.
     */
    void saveNickname(String nickname);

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
