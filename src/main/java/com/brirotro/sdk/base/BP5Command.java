/*
 * Runs one request against a BLE device as a command with a timeout, a retry count and a state
 * guard, and reports its lifecycle to registered callbacks. execute calls onStart, which marks the
 * command started, then realExecute arms the timer, checks the connection and passes the request
 * to the dispatcher's device master. The first onComplete, onError or onCancel that finds the
 * start state stops the timer, records the end state, posts the callback and calls
 * dispatcher.finish. An expired timer becomes onError with code 4097, which resends while retries
 * remain. setDispatcher must be called before execute.
 */
package com.brirotro.sdk.base;

import android.os.Handler;
import android.os.Message;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.base.bp5.BP5CommandRequest;
import com.brirotro.sdk.base.bp5.BP5CommandType;
import com.brirotro.sdk.base.bp5.BP5Dispatcher;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;

import java.util.Map;

public class BP5Command implements Handler.Callback {
    public static final String TAG = "BP5Command";
    protected static final String STATE_ON_START = "STATE_ON_START";
    protected static final String STATE_ON_COMPLETE = "STATE_ON_COMPLETE";
    protected static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    protected static final String STATE_ON_CANCEL = "STATE_ON_CANCEL";
    protected Device device;
    protected BP5CommandRequest request;
    /**
     * Lifecycle marker checked by every terminal method; only a call that finds STATE_ON_START
     * takes effect, so a late reply after a timeout or cancel is logged and dropped.
     */
    protected volatile String state;
    protected CommandPoster poster;
    protected BP5Dispatcher dispatcher;
    protected Priority priority;
    protected RxTimer mRxTimer;
    /**
     * Number of timeout resends already made; compared with request.getRetryCount() in onError and
     * never reset.
     */
    protected int retry;
    /**
     * Message code that handleMessage maps to the timeout path when this object serves as a
     * Handler.Callback.
     */
    private static final int MSG_SCHEDULE_TIMEOUT = 19;
    /**
     * Id returned by mRxTimer.timer for the armed timeout, kept so stopTimer can cancel it; each
     * startTimer overwrites it.
     */
    long disposableId = 0;

    static void triggerTimeout(BP5Command realCommand) {
        realCommand.handleTimeoutCall();
    }

    public enum Priority {
        LOW, DEFAULT, HIGH, Immediately
    }

    public BP5Command(Device device, BP5CommandRequest request, Callback callback) {
        this.device = device;
        this.request = request;
        poster = new CommandPoster();
        poster.registerCallback(callback);
        mRxTimer = new RxTimer();
        priority = Priority.DEFAULT;
    }

    /**
     * Turns an expired timer into onError with code 4097, the one code onError treats as
     * retryable.
     */
    private void handleTimeoutCall() {
        if (request.isLoggable()) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", BP5Command#handleTimeoutCall: on command timeout, " + request);
        }
        onError(4097, "command type " + getTypeName() + ", time out for " + request.getTimeout());
    }

    /**
     * Order matters: onStart must set the start state first, or every terminal call triggered from
     * realExecute would be ignored as arriving after start.
     */
    public void execute() {
        onStart();
        realExecute();
    }

    public BP5CommandRequest getCurrentRequest(){
        return request;
    }

    public Device getDevice() {
        return device;
    }

    public Callback getPoster() {
        return poster;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getType() {
        return request.getType();
    }

    public String getTypeName() {
        return BP5CommandType.getTypeName(getType());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCHEDULE_TIMEOUT:
                handleTimeoutCall();
                break;
        }
        // Returning false lets the Handler also run its own handleMessage for the message.
        return false;
    }

    /**
     * Hook checked in realExecute after the timer is armed; returning false sends nothing and
     * makes no terminal call there.
     */
    public boolean isParameterOK() {
        return true;
    }

    public void onCancel() {
        stopTimer();
        // Guard shared by the three terminal methods: cancelling after completion, error or an
        // earlier cancel does nothing beyond the warning.
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " + System.identityHashCode(this) + ")， receiver return after " + STATE_ON_START + ", state = " + state);
            return;
        }
        state = STATE_ON_CANCEL;
        try {
            if (request.isLoggable()) {
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onCancel: type = " + getTypeName());
            }
            poster.onCancel();

        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            scheduleNextCall();
        }

    }


    public void onComplete() {
        onComplete(null);
    }

    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " + System.identityHashCode(this) + "), receiver return after " + STATE_ON_START + ", state = " + state);
            return;
        }
        state = STATE_ON_COMPLETE;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret));
            }
            poster.onComplete(ret);
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            scheduleNextCall();
        }
    }

    public void onError(int code, String msg) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", " + System.identityHashCode(this) + "),  receiver return after " + STATE_ON_START + ", state = " + state);
            return;
        }
        // Only a timeout is retried. With a retry count of 2, the first two timeouts raise retry
        // to 1 and then 2 and resend, and the third reports the error, so the request goes out
        // three times. A retry keeps the start state and skips finish, so the dispatcher keeps
        // this command current.
        if (code == 4097
                && retry < request.getRetryCount()) {
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", code = " + code + ", msg = " + msg + ", command retry = " + retry);
            retry++;
            realExecute();
            return;
        }


        state = STATE_ON_ERROR;
        try {
            if (request.isLoggable()) {
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onError: type = " + getTypeName() + ", code = " + code + ", msg = " + msg);
            }

            poster.onError(code, msg);

        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            scheduleNextCall();
        }
    }

    public void onStart() {
        state = STATE_ON_START;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onStart: type = " + getTypeName());
            }
            // onStart has no state guard and does not notify the dispatcher; it only marks the
            // command started and posts the start callback.
            poster.onStart();

        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }


    public void realExecute() {
        // The timer is armed before the connection check; when the device is not connected,
        // onError(3200) stops it again and, since 3200 is not retried, ends the command at once.
        startTimer();
        if (!BleManager.getInstance()
                .isConnected(device.getId())) {
            onError(3200, "device not connected");
            return;
        }
        if (!isParameterOK()) {
            return;
        }
        // Sends the request through the dispatcher's device master; if no terminal method runs
        // before the timer expires, the timeout path takes over.
        dispatcher.getDeviceMaster().realExecute(request);
    }

    protected void scheduleNextCall() {
        // Tells the dispatcher this command is done so it can start the next one; reached from the
        // finally of each terminal method, even when posting threw.
        dispatcher.finish(this);
    }

    public void setDispatcher(BP5Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void startTimer() {
        disposableId = mRxTimer
                .timer(request.getTimeout(),
                        new RxTimer.RxAction() {
                            @Override
                            public void action(long number) {
                                triggerTimeout(BP5Command.this);
                            }
                        });
    }

    public void stopTimer() {
        mRxTimer.cancel(disposableId);
    }

    @Override
    public String toString() {
        return "BP5Command{" +
                "request=" + request +
                ", command=" + getTypeName() +
                ", device=" + device.getName() +
                '}';
    }

    /**
     * Fans each lifecycle event out to every registered callback, skipping null entries and
     * posting each call as a separate Runnable through the inherited handler.
     */
    protected class CommandPoster extends AbsPoster<Callback> implements Callback {

        @Override
        public void onCancel() {
            for (final Callback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }

        @Override
        public void onComplete(final Map<String, Object> ret) {
            for (final Callback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(ret);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final int code, final String msg) {
            for (final Callback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart() {
            for (final Callback callback : callbackList) {
                if (callback == null) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                });
            }
        }

        @Override
        public void onDataPost(Map result) {
            // Data events are not fanned out; this defers to Callback's default onDataPost.
            Callback.super.onDataPost(result);
        }
    }

    public static class ErrorWrapper {
        public int code;
        public String msg;
    }

}
