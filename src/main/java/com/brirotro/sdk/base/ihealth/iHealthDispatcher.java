/*
 * Runs device commands one at a time. enqueue adds a command to a priority queue and posts a
 * scheduling step to a serialized subject. Each step posted there runs on the single thread of a
 * SingleScheduler. scheduleNextRequest starts the next command only while no command is current,
 * and finish clears the current command before scheduling the next one. clear cancels the current
 * command and every queued one; destroy stops scheduling and completes the subject, which disposes
 * the subscription and shuts the scheduler down.
 */
package com.brirotro.sdk.base.ihealth;

import io.reactivex.disposables.CompositeDisposable;

import com.brirotro.sdk.BuildConfig;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import com.brirotro.sdk.common.utils.log.LogUtils;

import io.reactivex.internal.schedulers.SingleScheduler;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class iHealthDispatcher {
    public static final String TAG = "iHealthDispatcher";

    /**
     * Only the starting capacity; a PriorityBlockingQueue grows past it.
     */
    private static final int sDefaultCapacity = 1000;

    private DeviceMaster_iHealth deviceMaster;
    private PriorityBlockingQueue<iHealthCommand> queue;
    /**
     * Serialized so that onNext calls from several threads reach the observer one after another.
     */
    private Subject<Runnable> subject = PublishSubject.<Runnable>create().toSerialized();
    private CompositeDisposable disposables = new CompositeDisposable();
    private final SingleScheduler scheduler = new SingleScheduler();
    private volatile iHealthCommand currentCall;
    private volatile boolean running;

    public iHealthDispatcher(DeviceMaster_iHealth deviceMaster) {
        this.deviceMaster = deviceMaster;
        this.queue = new PriorityBlockingQueue<>(sDefaultCapacity, new Comparator<iHealthCommand>() {

            @Override
            public int compare(iHealthCommand o1, iHealthCommand o2) {
                // The higher priority ordinal sorts first. With ordinals 0 and 2, compare(o1 with
                // 0, o2 with 2) returns 2, so the command with ordinal 2 is polled first.
                return o2.getPriority().ordinal() - o1.getPriority().ordinal();
            }

        });
        this.running = true;
        subject.observeOn(scheduler)
                .subscribe(new Observer<Runnable>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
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
                    public void onComplete() {
                        // Completing the subject ends scheduling for good: the subscription is
                        // disposed and the scheduler thread stops.
                        if (!disposables.isDisposed()) {
                            disposables.dispose();
                        }
                        scheduler.shutdown();
                    }
                });
    }

    public void clear() {
        Subject<Runnable> subject = this.subject;
        if (subject == null) return;

        // Runs on the scheduler thread after any steps already posted. Every cancelled command
        // gets onCancel. running is left unchanged, so commands enqueued afterwards still start.
        subject.onNext((Runnable) () -> {
                    if (currentCall != null) {
                        currentCall.onCancel();
                        currentCall = null;
                    }


                    for (; ; ) {
                        iHealthCommand iHealthCommand = queue.poll();
                        if (iHealthCommand == null) {
                            break;
                        }
                        iHealthCommand.onCancel();

                    }
                    queue.clear();
                }
        );
    }

    public void destroy() {
        // running is cleared first, so finish and scheduleNextRequest do nothing from here on. The
        // clear step is posted before onComplete, so it still runs. After subject is nulled,
        // enqueue still adds to the queue but posts nothing, so those commands never start.
        running = false;
        BluetoothLog.w(String.format("process destroy"));
        clear();
        if (subject != null) {
            subject.onComplete();
            subject = null;
        }
    }

    public synchronized void enqueue(iHealthCommand call) {
        queue.add(call);
        Subject<Runnable> subject = this.subject;
        if (subject == null) return;

        subject.onNext((Runnable) () -> scheduleNextRequest());
    }

    public void finish(iHealthCommand call) {

        if (!running) return;

        Subject<Runnable> subject = this.subject;
        if (subject == null) return;

        subject.onNext((Runnable) () -> {

                    // A finish for a command that is not the current one is logged and, in debug
                    // builds, throws. Otherwise currentCall is cleared anyway and the next command
                    // starts. When currentCall is already null, for example after clear, no
                    // mismatch is reported.
                    if (call != currentCall) {
                        if (currentCall != null) {
                            LogUtils.w(TAG, "finish error: call = " + call.toString() + ", currentCall = " + currentCall.toString());
                            if (BuildConfig.DEBUG)
                                throw new IllegalStateException("request not match");
                        }
                    }

                    currentCall = null;
                    scheduleNextRequest();

                }
        );

    }

    public iHealthCommand getCurrentCommand() {
        return currentCall;
    }

    public DeviceMaster_iHealth getDeviceMaster() {
        return deviceMaster;
    }

    public String getSize() {
        return queue.size() + "";
    }

    /**
     * Synchronized with enqueue. Until finish or clear resets currentCall, no other command
     * starts, so each command must end with a finish call for the queue to advance.
     */
    public synchronized void scheduleNextRequest() {
        if (!running) return;

        // do not process the next request if curr request has not finished
        if (currentCall != null) {
            return;
        }

        iHealthCommand call = queue.poll();

        if (call != null) {
            currentCall = call;
            currentCall.execute();
        }
    }

}
