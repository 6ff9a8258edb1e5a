/*
 * Process-wide singleton that forwards every TaskExecutor operation to a delegate. The delegate is
 * the DefaultTaskExecutor built in the private constructor, so callers share one set of thread
 * pools and one main-thread Handler.
 */
package app.concurrent;

import androidx.annotation.NonNull;

public class AppExecutor extends TaskExecutor {

    private static volatile AppExecutor instance;

    /**
     * Assigned only in the constructor, to defaultExecutor.
     */
    private TaskExecutor delegate;
    private TaskExecutor defaultExecutor;

    private AppExecutor() {
        defaultExecutor = new DefaultTaskExecutor();
        delegate = defaultExecutor;
    }

    /**
     * Double-checked locking on the volatile instance, so only one executor and its pools are
     * created.
     */
    public static AppExecutor getInstance() {
        if (instance == null) {
            synchronized (AppExecutor.class) {
                if (instance == null) {
                    instance = new AppExecutor();
                }
            }
        }

        return instance;
    }

    @Override
    public void executeDiskIO(@NonNull Runnable runnable) {
        delegate.executeDiskIO(runnable);
    }

    @Override
    public void executeNetwork(@NonNull Runnable runnable) {
        delegate.executeNetwork(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void postToMainThread(@NonNull Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        delegate.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(@NonNull Runnable runnable) {
        delegate.removeCallbacks(runnable);
    }

}
