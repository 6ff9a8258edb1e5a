/*
 * Base unit of work run by AOJDispatcher. execute sets the state to STATE_ON_START, notifies the
 * callbacks, arms a timeout and asks the dispatcher's device master to send the request. The
 * outcome comes back through onComplete, onError or onCancel; each stops the timer, acts only
 * while the state is still STATE_ON_START, and then calls scheduleNextCall so the dispatcher can
 * run the next queued command. A timeout (code 4097) resends the request up to the request's retry
 * count before the error reaches the callbacks. setDispatcher must be called before execute,
 * because realExecute and scheduleNextCall use the dispatcher.
 */
package com.brirotro.sdk.base.aoj;

import android.os.Handler;
import android.os.Message;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;

public class AOJCommand implements Handler.Callback {

    /**
     * Declaration order matters: the dispatcher compares ordinals and runs higher ordinals first,
     * so Immediately outranks HIGH, DEFAULT and LOW.
     */
    public enum Priority {

        LOW,//           低优先级
        DEFAULT,//       默认优先级
        HIGH,//          高优先级，优先指令插队
        Immediately

    }

    public static class ErrorWrapper {
        public int code;
        public String msg;
    }

    public static final String TAG = "AOJCommand";

    /**
     * Only handleMessage reacts to this message; the timer in startTimer calls handleTimeoutCall
     * directly.
     */
    private static final int MSG_SCHEDULE_TIMEOUT = 19;

    protected static final String STATE_ON_START = "STATE_ON_START";
    protected static final String STATE_ON_COMPLETE = "STATE_ON_COMPLETE";
    protected static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    protected static final String STATE_ON_CANCEL = "STATE_ON_CANCEL";

    /**
     * Written from timer callbacks and from the dispatcher thread. Because every terminal method
     * checks for STATE_ON_START and then leaves it, only the first of complete, error or cancel
     * reaches the callbacks.
     */
    protected volatile String state;

    protected Priority priority;//优先级

    /**
     * Counts resends done after timeouts for this command instance; it is never reset.
     */
    protected int retry;

    protected AOJCommandRequest request;

    protected Device device;
    protected CommandPoster poster;
    protected AOJDispatcher dispatcher;

    protected RxTimer mRxTimer;
    /**
     * Id of the current timeout timer; startTimer overwrites it, so stopTimer cancels only the
     * most recently armed timer.
     */
    long  disposableId = 0;

    /**
     * The caller's callback is wrapped in a CommandPoster, which fans results out through its
     * handler. Priority starts at DEFAULT until setPriority changes it.
     */
    public AOJCommand(Device device, AOJCommandRequest request, Callback poster) {
        this.device = device;
        this.request = request;
        this.poster = new CommandPoster();
        this.poster.registerCallback(poster);
        mRxTimer = new RxTimer();
        priority =Priority.DEFAULT;
    }

    /**
     * Reports the timeout as error 4097, the only code onError treats as retryable.
     */
    private void handleTimeoutCall() {
        if (request.isLoggable()) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", " +
                    "AOJCommand#handleTimeoutCall: on command timeout, " + request, new Object[0]);
        }
        onError(4097,
                "command type "+this.getTypeName()+", time out for " + request.getTimeout());
    }

    /**
     * onStart must run first so that the state is STATE_ON_START before the timer or the device
     * can deliver a result; otherwise every result would be ignored.
     */
    public void execute() {
        onStart();
        realExecute();
    }

    public AOJCommandRequest getCurrentRequest() {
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
        return AOJCommandType.getTypeName(getType());
    }

    /**
     * Returning false leaves the message unconsumed for any other handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_SCHEDULE_TIMEOUT) {
            handleTimeoutCall();
        }
        return false;
    }

    /**
     * Subclasses override this. When it returns false, realExecute sends nothing but leaves the
     * timer armed, so the command ends through timeouts. With retryCount 3, that means four
     * timeouts before onError reaches the callbacks.
     */
    public boolean isParameterOK(){
        return true;
    }

    public void onCancel() {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", " +
                            "command(" + getTypeName() + ", " + System.identityHashCode(this) + ")，" +
                            " receiver return after STATE_ON_START, state = " + state,
                    new Object[0]);
            return;
        }
        // The state changes before the callbacks are notified so that a late device result or
        // timeout is ignored.
        state = STATE_ON_CANCEL;
        try {
            if (request.isLoggable()) {
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onCancel: " +
                        "type = " + getTypeName(), new Object[0]);
            }
            poster.onCancel();
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            // Runs even if a callback throws, so the dispatcher is always released once the cancel
            // has been accepted.
            scheduleNextCall();
        }
    }

    /**
     * CommandPoster turns the null into an empty map for each callback.
     */
    public void onComplete() {
        onComplete(null);
    }

    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", " +
                            "command(" + getTypeName() + ", " + System.identityHashCode(this) + "), " +
                            "receiver return after STATE_ON_START, state = " + state,
                    new Object[0]);
            return;
        }
        // The state is set before dispatching so that a timeout firing during callback delivery is
        // rejected.
        state = STATE_ON_COMPLETE;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret), new Object[0]);
            }
            poster.onComplete(ret);
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            // The dispatcher is released whether or not the callback threw.
            scheduleNextCall();
        }
    }

    public void onError(int code, String msg) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", " +
                            "command(" + getTypeName() + ", " + System.identityHashCode(this) + "), " +
                            " receiver return after STATE_ON_START, state = " + state,
                    new Object[0]);
            return;
        }
        // retry only on timeout
        if (code == 4097 && retry < request.getRetryCount()) {
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", " +
                    "code = " + code + ", msg = " + msg + ", " +
                    "command retry = " + retry, new Object[0]);
            // Example: with retryCount 3, timeouts with retry at 0, 1 and 2 each resend the
            // request. The fourth timeout finds retry equal to 3 and reports the error. The state
            // stays STATE_ON_START throughout.
            retry++;
            // Re-arms the timeout and resends; the previous timer was already stopped at the top
            // of this method.
            realExecute();
        } else {
            state = STATE_ON_ERROR;
            try {
                if (request.isLoggable()) {
                    LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onError: " +
                            "type = " + getTypeName() + ", code = " + code + ", msg = " + msg, new Object[0]);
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
    }

    /**
     * Only sets the state and notifies the callbacks; the timeout is armed later, by realExecute.
     */
    public void onStart() {
        state = STATE_ON_START;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onStart: " +
                        "type = " + getTypeName(), new Object[0]);
            }
            poster.onStart();
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }

    public void realExecute() {
        // The timer is armed before the checks. A disconnected device stops it again through
        // onError with code 3200, which is not retried because it is not 4097.
        startTimer();
        if (!BleManager.getInstance().isConnected(device.getId())) {
            onError(3200, "device not connected");
            return;
        }
        if (!isParameterOK()){
            return;
        }
        // The device master sends the request; the reply is expected to come back through
        // onComplete or onError on this command.
        dispatcher.getDeviceMaster().realExecute(request);
    }

    protected void scheduleNextCall() {
        // The dispatcher clears its current command and picks the next one on its own scheduler
        // thread, not on this call stack.
        dispatcher.finish(this);
    }

    public void setDispatcher(AOJDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Fires handleTimeoutCall after the request's timeout unless stopTimer cancels it first.
     */
    public void startTimer() {
        disposableId = mRxTimer.timer(request.getTimeout(), new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                handleTimeoutCall();
            }
        });
    }

    public void stopTimer() {
        mRxTimer.cancel(disposableId);
    }

    @Override
    public String toString() {
        return "AOJCommand{" +
                "request=" + request +
                ", command=" + getTypeName() +
                ", device=" + device.getName() +
                '}';
    }

    /**
     * Relays each lifecycle event to every non-null registered callback by posting a Runnable to
     * the handler, so the callbacks run on the handler's thread rather than the caller's.
     */
    protected class CommandPoster extends AbsPoster<Callback> implements Callback {

        @Override
        public void onDataPost(Map data) {
            // Data posts are not fanned out; they go to the interface's default implementation.
            Callback.super.onDataPost(data);
        }

        @Override
        public void onCancel() {
            for (final Callback callback : callbackList) {
                if (callback != null) {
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
        }

        @Override
        public void onComplete(Map<String, Object> ret) {
            for (final Callback callback : callbackList) {
                if (callback != null) {
                    // Each callback gets its own copy of the result, so one callback changing its
                    // map cannot affect another. A null result arrives as an empty map.
                    final Map<String, Object> finalData = new HashMap();
                    if (ret != null) {
                        finalData.putAll(ret);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(finalData);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final int code, final String msg) {
            for (final Callback callback : callbackList) {
                if (callback != null) {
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
        }

        @Override
        public void onStart() {
            for (final Callback callback : callbackList) {
                if (callback != null) {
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
        }
    }
}
