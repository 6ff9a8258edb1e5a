package app.callback4;

import androidx.lifecycle.LifecycleOwner;

import app.concurrent.AppExecutor;
import app.error.NetworkError;

import java.util.List;

/**
 * Moves error and list delivery onto the main thread. When the caller is already on the main
 * thread, the handler runs inline without a post.
 */
public abstract class DataCallback<T> extends LifecycleListCallback<T> {

    public DataCallback(LifecycleOwner lifecycleOwner) {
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

    @Override
    public void onList(final List<T> list) {
        if (AppExecutor.getInstance().isMainThread()) {
            handleList(list);
        } else {
            // The list reference is handed over as is, and it is read later on the main thread.
            AppExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleList(list);
                }
            });
        }
    }

    public abstract void handleResult(final NetworkError error);

    public abstract void handleList(final List<T> list);
}
