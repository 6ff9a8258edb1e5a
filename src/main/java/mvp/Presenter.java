package mvp;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * The presenter of a ui.base screen. The screen adds it as an observer of its lifecycle and hands
 * it the extras or arguments, the load call and the activity and permission results.
 */
public interface Presenter extends LifecycleObserver {

    /** Activity extras (merged with the saved state), before the content view exists. */
    void handleExtras(Bundle extras);

    /** Fragment arguments, from the fragment's onCreate. */
    void handleArguments(Bundle arguments);

    /** Activity screens: the views are ready. */
    void loadData();

    /** Fragment screens: the views are ready. */
    void initData();

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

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
