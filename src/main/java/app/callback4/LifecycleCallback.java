/*
 * Gates a completion callback on a LifecycleOwner: onError and onSuccess are forwarded to onResult
 * and onCompleted unless the owner's lifecycle is DESTROYED at the moment the result arrives, in
 * which case the result is dropped.
 */
package app.callback4;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.callback.CompletionCallback;
import app.error.NetworkError;

public abstract class LifecycleCallback implements CompletionCallback {

    /**
     * May be null, which turns the gate off so every result is forwarded.
     */
    private LifecycleOwner lifecycleOwner;

    public LifecycleCallback(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public void onError(final NetworkError error) {
        if (lifecycleOwner != null) {
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        onResult(error);
    }

    @Override
    public void onSuccess() {
        if (lifecycleOwner != null) {
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }
        onCompleted();
    }

    public abstract void onResult(NetworkError error);

    public abstract void onCompleted();
}
