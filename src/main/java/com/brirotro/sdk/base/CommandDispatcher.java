/*
 * Runs queued commands one at a time in priority order. dispatch drops duplicate 2001 requests,
 * queues the command and posts a scheduling task; all tasks go through a serialized subject
 * observed on a single-thread scheduler, so scheduling, finishing and clearing never overlap. A
 * queued command starts only when none is current, and finish clears the current one and starts
 * the next. destroy stops scheduling, cancels everything and completes the subject.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;


public class CommandDispatcher {
    public static final String TAG = "CommandDispatcher";
    private static final int sDefaultCapacity = 1000;
    private PriorityBlockingQueue<RealCommand> queue;
    private Subject<Runnable> subject = PublishSubject.<Runnable>create()
            .toSerialized();
    private CompositeDisposable disposables = new CompositeDisposable();
    private final SingleScheduler scheduler = new SingleScheduler();
    /**
     * Cleared by destroy; once false, finish and scheduleNextRequest do nothing, so no command
     * starts after teardown.
     */
    private volatile boolean running = true;
    /**
     * The one command being executed, or null when idle; also read by dispatch and
     * getCurrentCommand outside the scheduler's tasks.
     */
    private volatile RealCommand currentCall;

    public CommandDispatcher() {
        // Higher ordinal first: for HIGH (2) against LOW (0) the comparator gives 0 - 2 = -2, so
        // HIGH is polled before LOW and Immediately before all. Equal priorities have no
        // guaranteed order.
        queue = new PriorityBlockingQueue<>(sDefaultCapacity, new Comparator<RealCommand>() {
            @Override
            public int compare(RealCommand o1, RealCommand o2) {
                return o2.getPriority().ordinal() - o1.getPriority().ordinal();
            }
        });
        subject
                .observeOn(scheduler)
                .subscribe(new Observer<Runnable>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e);
                        // An error ends the subject, so the scheduler is shut down and no further
                        // task will run.
                        scheduler.shutdown();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after every task posted before completion, including clear.
                        disposables.dispose();
                        scheduler.shutdown();
                    }
                });

    }

    /**
     * Two commands are duplicates only when both are non-null, both have type 2001 and their
     * request bytes are equal by content.
     */
    private boolean isDuplicateAckCommand(RealCommand newCommand, RealCommand command) {
        if (newCommand == null
                || command == null
        ) {
            return false;
        }
        if (newCommand.getType() != command.getType()) {
            return false;
        }
        if (newCommand.getType() != 2001) {
            return false;
        }
        return Arrays.equals(newCommand.getRequestData(), command.getRequestData());
    }

    public void clear() {
        if (subject == null) {
            return;
        }
        subject
                .onNext(() -> {
                    // currentCall is reset here directly because finish returns early once running
                    // is false, which is the case when destroy calls this.
                    if (currentCall != null) {
                        currentCall.onCancel();
                        currentCall = null;
                    }
                    RealCommand command;
                    while ((command = queue.poll()) != null) {
                        command.onCancel();
                    }
                    queue.clear();
                });
    }

    public void destroy() {
        running = false;
        BluetoothLog.w("dispatcher on destroy");
        clear();
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
    }

    public synchronized void dispatch(RealCommand command) {
        if (command.getType() == 2001) {
            // A matching 2001 request already running or waiting makes this one be dropped
            // silently, with no callback and no dispatcher set.
            if (isDuplicateAckCommand(command, currentCall)) {
                return;
            }
            Iterator<RealCommand> iterator = queue.iterator();
            while (iterator.hasNext()) {
                if (isDuplicateAckCommand(command, iterator.next())) {
                    return;
                }
            }
        }
        command.setDispatcher(this);
        queue.add(command);
        if (subject == null) {
            return;
        }
        subject
                .onNext(this::scheduleNextRequest);
    }

    public void finish(RealCommand command) {
        if (!running) {
            return;
        }
        if (subject == null) {
            return;
        }
        subject
                .onNext(() -> {
                    // A finish from a command that is not current is logged, and in debug builds
                    // throws; in other builds currentCall is cleared anyway and the next command
                    // starts.
                    if (command != currentCall) {
                        if (currentCall != null) {
                            LogUtils.w(TAG, "finish error: call = " + command.toString() + ", currentCall = " + currentCall.toString());
                            if (BuildConfig.DEBUG) {
                                throw new IllegalStateException("request not match");
                            }
                        }
                    }
                    currentCall = null;
                    scheduleNextRequest();
                });
    }

    public RealCommand getCurrentCommand() {
        return currentCall;
    }

    public synchronized void scheduleNextRequest() {
        if (!running) {
            return;
        }
        // Keeps at most one command executing; the next one waits for finish to clear currentCall.
        if (currentCall != null) {
            return;
        }
        RealCommand command = queue.poll();
        if (command != null) {
            currentCall = command;
            currentCall.execute();
        }
    }
}
