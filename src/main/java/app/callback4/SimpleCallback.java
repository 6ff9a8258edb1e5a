/*
 * Value-carrying counterpart of MainThreadCallback: results that pass the LifecycleValueCallback
 * gate are delivered to handleResult or handleValue on the main thread, synchronously if the
 * caller is already there and through AppExecutor otherwise.
 */
package app.callback4;

import androidx.lifecycle.LifecycleOwner;

import app.concurrent.AppExecutor;
import app.error.NetworkError;

public abstract class SimpleCallback<T> extends LifecycleValueCallback<T> {

    public SimpleCallback(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public void onResult(final NetworkError error) {
        if (AppExecutor.getInstance().isMainThread()) {
            handleResult(error);
        } else {
            AppExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleResult(error);
                }
            });
        }
    }

    /**
     * On the main thread the handler runs before onSuccess returns; from a worker thread it runs
     * later, after the caller has moved on.
     */
    @Override
    public void onValue(final T value) {
        if (AppExecutor.getInstance().isMainThread()) {
            handleValue(value);
        } else {
            AppExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleValue(value);
                }
            });
        }
    }

    public abstract void handleResult(final NetworkError error);

    public abstract void handleValue(final T value);
}
