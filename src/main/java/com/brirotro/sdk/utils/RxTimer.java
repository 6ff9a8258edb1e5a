/*
 * Runs delayed and repeating actions on the computation scheduler. Each subscription is kept in a
 * map under a globally increasing id, so one timer or all of them can be disposed later. One-shot
 * timers drop their own entry when they fire.
 */
package com.brirotro.sdk.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * One-shot and repeating timers on RxJava; each start returns an id that cancel(id) stops.
 */
public class RxTimer {
    private static final AtomicLong ID = new AtomicLong();
    private final Map<Long, Disposable> disposables = new ConcurrentHashMap<>();

    public interface RxAction {
        void action(long number);
    }

    public long timer(long milliseconds, final RxAction action) {
        final long id = ID.incrementAndGet();
        // A timer can fire before put runs, and then its remove comes first. This flag lets the
        // entry be removed again after put, so it is not left behind.
        final AtomicBoolean fired = new AtomicBoolean();
        Disposable d = Observable.timer(milliseconds, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe(n -> {
                    fired.set(true);
                    disposables.remove(id);
                    if (action != null) action.action(n);
                }, Throwable::printStackTrace);
        disposables.put(id, d);
        if (fired.get()) disposables.remove(id);
        return id;
    }

    public long interval(long milliseconds, final RxAction action) {
        final long id = ID.incrementAndGet();
        // Repeating subscriptions stay in the map until cancel is called for their id.
        disposables.put(id, Observable.interval(milliseconds, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe(n -> {
                    if (action != null) action.action(n);
                }, Throwable::printStackTrace));
        return id;
    }

    public void cancel(long id) {
        Disposable d = disposables.remove(id);
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    public void cancel() {
        for (Long id : disposables.keySet()) {
            cancel(id);
        }
    }
}
