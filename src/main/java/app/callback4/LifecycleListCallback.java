/*
 * Applies the same destroyed-owner gate to results that carry a list: onSuccess hands the list to
 * onList and onError hands the error to onResult, each only while the owner is not DESTROYED.
 */
package app.callback4;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.callback.ListCallback;
import app.error.NetworkError;

import java.util.List;

public abstract class LifecycleListCallback<T> implements ListCallback<T> {

    /**
     * Null means no gate; the list is forwarded exactly as received, including an empty or null
     * list.
     */
    private LifecycleOwner lifecycleOwner;

    public LifecycleListCallback(LifecycleOwner lifecycleOwner) {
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
    public void onSuccess(final List<T> list) {
        if (lifecycleOwner != null) {
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
        }

        onList(list);
    }

    public abstract void onResult(NetworkError error);

    public abstract void onList(final List<T> list);
}
