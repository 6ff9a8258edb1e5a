/*
 * Applies the destroyed-owner gate to a single-value callback: onSuccess forwards to onValue and
 * onError to onResult, but once the owner's state is DESTROYED a reply that arrives is silently
 * discarded.
 */
package app.callback4;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.callback.ResultCallback;
import app.error.NetworkError;

public abstract class LifecycleValueCallback<T> implements ResultCallback<T> {

    /**
     * Null disables the check; a null value passes through to onValue unchanged.
     */
    private LifecycleOwner lifecycleOwner;

    public LifecycleValueCallback(LifecycleOwner lifecycleOwner) {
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
    public void onSuccess(final T value) {
        if (lifecycleOwner != null) {
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        onValue(value);
    }

    public abstract void onResult(NetworkError error);

    public abstract void onValue(final T value);
}
