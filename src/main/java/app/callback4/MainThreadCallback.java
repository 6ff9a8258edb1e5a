/*
 * Adds main-thread delivery on top of the lifecycle gate: once LifecycleCallback lets a result
 * through, onResult and onCompleted run handleResult or handleCompleted directly when already on
 * the main thread, and otherwise post them there through AppExecutor.
 */
package app.callback4;

import androidx.lifecycle.LifecycleOwner;

import app.concurrent.AppExecutor;
import app.error.NetworkError;

public abstract class MainThreadCallback extends LifecycleCallback {

    public MainThreadCallback(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public void onResult(final NetworkError error) {
        if (AppExecutor.getInstance().isMainThread()) {
            handleResult(error);
        } else {
            // The lifecycle check has already passed before posting, so the handler can still run
            // if the owner is destroyed before the posted task executes.
            AppExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleResult(error);
                }
            });
        }
    }

    /**
     * 请注意：如果外部强制关闭了当前Activity或者Fragment，那么onCompleted函数回调永远执行不到。
     */
    @Override
    public void onCompleted() {
        if (AppExecutor.getInstance().isMainThread()) {
            handleCompleted();
        } else {
            AppExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    handleCompleted();
                }
            });
        }
    }

    public abstract void handleResult(final NetworkError error);

    public abstract void handleCompleted();
}
