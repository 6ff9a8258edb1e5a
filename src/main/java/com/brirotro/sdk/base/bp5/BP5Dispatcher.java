/*
 * Runs BP5 commands one at a time in priority order. Every change to the current command is posted
 * as a Runnable to a serialized subject, and each Runnable runs in turn on a single scheduler
 * thread. enqueue adds a command and triggers scheduling. A running command calls finish when
 * done, which frees the slot and starts the next one. clear cancels the current and queued
 * commands, and destroy stops scheduling and releases the thread.
 */
package com.brirotro.sdk.base.bp5;

import io.reactivex.disposables.CompositeDisposable;

import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.base.BP5Command;
import com.brirotro.sdk.base.DeviceMaster_BP5S;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogUtils;

import io.reactivex.internal.schedulers.SingleScheduler;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class BP5Dispatcher {

    public static final String TAG = "BP5Dispatcher";

    /**
     * Command now running, or null when idle; it is volatile so getCurrentCommand sees it from
     * other threads.
     */
    private volatile BP5Command currentCall;
    /**
     * Set false by destroy, after which finish and scheduleNextRequest do nothing.
     */
    private volatile boolean running;

    private DeviceMaster_BP5S deviceMaster;

    /**
     * Initial capacity only; a PriorityBlockingQueue grows past it.
     */
    private PriorityBlockingQueue<BP5Command> queue;
    /**
     * Serialized so that several threads can post tasks without overlapping emissions.
     */
    private Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();

    private CompositeDisposable disposables = new CompositeDisposable();

    private final SingleScheduler scheduler = new SingleScheduler();

    private static final int sDefaultCapacity = 1000;

    public BP5Dispatcher(DeviceMaster_BP5S dmBp55s) {
        this.deviceMaster = dmBp55s;
        this.queue = new PriorityBlockingQueue<BP5Command>(sDefaultCapacity, new Comparator<BP5Command>() {
            @Override
            public int compare(BP5Command o1, BP5Command o2) {
                // Higher priority ordinal comes first; a PriorityBlockingQueue gives no set order
                // among equal priorities.
                return o2.getPriority().ordinal() - o1.getPriority().ordinal();
            }
        });
        this.running = true;
        // every posted task runs in order on one scheduler
        subject
                .observeOn(scheduler)
                .subscribe(new Observer<Runnable>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onNext(Runnable runnable) {
                        runnable.run();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Runs on the scheduler after any task posted before it. It calls onCancel on the current
     * command and then on each queued one. Once destroy has nulled subject, it does nothing.
     */
    public void clear() {
        Subject<Runnable> subject = this.subject;
        if (subject == null) {
            return;
        }
        subject.onNext(() -> {
            if (currentCall != null) {
                currentCall.onCancel();
                currentCall = null;
            }

            for (; ; ) {
                BP5Command call = queue.poll();
                if (call == null) {
                    break;
                }
                call.onCancel();
            }

            queue.clear();
        });
    }

    /**
     * running goes false first. The clear task is posted before the task that disposes and shuts
     * down the scheduler, so the cancellations still run. Completing and nulling the subject means
     * later calls only touch the queue.
     */
    public void destroy() {
        running = false;
        BluetoothLog.w(String.format("process destroy"));
        clear();
        Subject<Runnable> subject = this.subject;
        if (subject != null) {
            subject.onNext(() -> {
                if (!disposables.isDisposed()) {
                    disposables.dispose();
                }
                scheduler.shutdown();
            });
            subject.onComplete();
            this.subject = null;
        }
    }

    /**
     * The command joins the queue at once, but the scheduling runs on the scheduler thread; after
     * destroy it only stays queued.
     */
    public synchronized void enqueue(BP5Command call) {
        queue.add(call);
        Subject<Runnable> subject = this.subject;
        if (subject == null) {
            return;
        }
        subject.onNext(() -> {
            scheduleNextRequest();
        });
    }

    /**
     * call must be the current call.
     */
    public void finish(BP5Command call) {
        if (!running) {
            return;
        }
        Subject<Runnable> subject = this.subject;
        if (subject == null) {
            return;
        }
        // On a mismatch with a live current command, a debug build throws before the slot is
        // freed. Otherwise currentCall is cleared and the next command starts.
        subject.onNext(() -> {
            if (call != currentCall) {
                if (currentCall == null) {
                    // if currentCall is null, the call may be has canceled.
                } else {
                    LogUtils.w(TAG, "finish error: call = " + call.toString() + ", currentCall = " + currentCall.toString());
                    if (BuildConfig.DEBUG) {
                        throw new IllegalStateException("request not match");
                    }
                }
            }
            currentCall = null;
            scheduleNextRequest();
        });
    }

    public BP5Command getCurrentCommand() {
        return currentCall;
    }

    public DeviceMaster_BP5S getDeviceMaster() {
        return deviceMaster;
    }

    /**
     * Starts at most one command: it returns while one is current. Otherwise it polls the highest
     * priority and marks it current before execute, so any scheduling call made during execute
     * finds the slot busy.
     */
    public synchronized void scheduleNextRequest() {
        if (!running) {
            return;
        }
        if (currentCall != null) {
            return;
        }

        final BP5Command call = queue.poll();
        if (call != null) {
            currentCall = call;
            currentCall.execute();
        }
    }
}
