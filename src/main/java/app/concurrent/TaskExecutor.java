/*
 * Contract for running work on disk, network and main-thread executors; subclasses supply the six
 * primitives, and executeOnMainThread is built on two of them.
 */
package app.concurrent;

import androidx.annotation.NonNull;

public abstract class TaskExecutor {
    public abstract void executeDiskIO(@NonNull Runnable runnable);

    public abstract void executeNetwork(@NonNull Runnable runnable);

    public abstract boolean isMainThread();

    public abstract void postToMainThread(@NonNull Runnable runnable);

    public abstract void postDelayed(@NonNull Runnable runnable, long delayMillis);

    public abstract void removeCallbacks(@NonNull Runnable runnable);

    /**
     * On the main thread the runnable runs before this returns; otherwise it is queued and runs
     * later.
     */
    public void executeOnMainThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }
}
