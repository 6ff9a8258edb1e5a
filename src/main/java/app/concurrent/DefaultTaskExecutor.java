/*
 * Default executor: disk work runs one task at a time on a single thread, and network work runs on
 * a fixed pool of three threads. Main-thread posts go through a Handler on the main Looper,
 * created on first use.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultTaskExecutor extends TaskExecutor {
    private final Object lock;
    private volatile Handler mainHandler;

    private ExecutorService diskExecutor;
    private ExecutorService networkExecutor;

    public DefaultTaskExecutor() {
        lock = new Object();
        diskExecutor = Executors.newSingleThreadExecutor();
        networkExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Double-checked locking on lock with a volatile field, so concurrent first callers share a
     * single Handler.
     */
    private void ensureHandler() {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    @Override
    public void executeDiskIO(@NonNull Runnable runnable) {
        diskExecutor.execute(runnable);
    }

    @Override
    public void executeNetwork(@NonNull Runnable runnable) {
        networkExecutor.execute(runnable);
    }

    @Override
    public boolean isMainThread() {
        // Compares the current thread with the main Looper's thread, so this is correct from any
        // caller.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void postToMainThread(@NonNull Runnable runnable) {
        ensureHandler();
        mainHandler.post(runnable);
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long delayMillis) {
        ensureHandler();
        mainHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(@NonNull Runnable runnable) {
        // A null handler means nothing was ever posted, so there is nothing to remove, and no
        // Handler is created just for this.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }
}
