/*
 * Runs AOJCommands one at a time for one device master. enqueue puts a command on a priority queue
 * and posts a scheduling task. All posted tasks run in order on a single SingleScheduler thread.
 * scheduleNextRequest starts the highest-priority queued command only when no command is current;
 * when that command ends, its finish call clears currentCall and starts the next one. clear
 * cancels the current and queued commands, and destroy stops scheduling and completes the subject,
 * which disposes the subscription and shuts down the scheduler.
 */
package com.brirotro.sdk.base.aoj;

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

public class AOJDispatcher {

    public static final String TAG = "AOJDispatcher";

    private static final int sDefaultCapacity = 1000;

    private DeviceMaster_AOJ deviceMaster;
    private Subject<Runnable> subject;
    private CompositeDisposable disposables = new CompositeDisposable();

    private volatile AOJCommand currentCall;

    private PriorityBlockingQueue<AOJCommand> queue;

    public AOJDispatcher(DeviceMaster_AOJ deviceMaster) {

        // Serialized because tasks are posted from caller threads, timer threads and the scheduler
        // thread itself.
        subject = PublishSubject.<Runnable>create().toSerialized();
        this.deviceMaster = deviceMaster;
        // higher priority first
        queue = new PriorityBlockingQueue<>(sDefaultCapacity, new Comparator<AOJCommand>() {
            @Override
            public int compare(AOJCommand o1, AOJCommand o2) {
                // Example: HIGH (ordinal 2) against LOW (ordinal 0) gives 0 - 2 = -2, so HIGH is
                // taken first. PriorityBlockingQueue gives no order among equal priorities.
                return o2.getPriority().ordinal() - o1.getPriority().ordinal();
            }
        });
        running = true;
        // all queue work runs serially on one thread
        final SingleScheduler scheduler = new SingleScheduler();
        subject.observeOn(scheduler).subscribe(new Observer<Runnable>() {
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
            }

            @Override
            public void onComplete() {
                // Reached after destroy; the subscription is disposed and the scheduler thread is
                // shut down.
                disposables.dispose();
                scheduler.shutdown();
            }
        });
    }

    /**
     * Once false, finish and scheduleNextRequest stop starting commands, even though tasks already
     * posted still run.
     */
    private volatile boolean running;

    public void clear() {
        if (subject == null) return;
        subject.onNext(() -> {
            if (currentCall != null) {
                // onCancel calls finish, which posts another task. That task runs after this one
                // and finds currentCall already null.
                currentCall.onCancel();
                currentCall = null;
            }
            while (true) {
                AOJCommand call = queue.poll();
                if (call == null) {
                    break;
                } else {
                    // A queued command that never started has a null state, so onCancel only logs
                    // a warning and its callbacks are not notified.
                    call.onCancel();
                }
            }
            queue.clear();
        });
    }

    public void destroy() {
        running = false;
        BluetoothLog.w(String.format("process destroy"));
        // clear's task is posted before onComplete, so the cancellations run on the scheduler
        // before it shuts down. With running false, the finish calls they trigger schedule
        // nothing.
        clear();
        if (subject != null) {
            subject.onComplete();
            subject = null;
        } else if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public synchronized void enqueue(AOJCommand call) {
        // The command is queued on the caller's thread; after destroy, the subject is null and the
        // command stays queued without ever running.
        queue.add(call);
        if (subject == null) return;
        subject.onNext(() -> {
            scheduleNextRequest();
        });
    }

    public void finish(AOJCommand call) {
        if (!running) {
            return;
        }
        if (subject == null) return;
        subject.onNext(() -> {
            // A finish from a command other than the current one is logged, and in debug builds it
            // throws inside the task; otherwise currentCall is still cleared.
            if (call != currentCall && currentCall != null) {
                LogUtils.w(TAG, "finish error: call = " + call.toString() + ", currentCall = " + currentCall.toString(), new Object[0]);
                if (BuildConfig.DEBUG) {
                    throw new IllegalStateException("request not match");
                }
            }
            currentCall = null;
            scheduleNextRequest();
        });
    }

    public AOJCommand getCurrentCommand() {
        return currentCall;
    }

    public DeviceMaster_AOJ getDeviceMaster() {
        return deviceMaster;
    }

    public synchronized void scheduleNextRequest() {
        if (!running) {
            return;
        }
        if (currentCall != null) {
            return;
        }
        AOJCommand call = queue.poll();
        if (call != null) {
            currentCall = call;
            // Runs on the scheduler thread. onStart and realExecute happen inside this call, while
            // results arrive later through the command's callbacks.
            currentCall.execute();
        }
    }

}
