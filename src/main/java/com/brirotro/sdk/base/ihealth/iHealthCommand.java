/*
 * Represents one queued device command run by iHealthDispatcher. execute marks it started, and
 * realExecute arms a timeout, checks the BLE connection and parameters, then passes the request to
 * the device master's realExecute. onComplete, onError and onCancel each stop the timer and act
 * only while the state is STATE_ON_START, so only the first outcome reaches the callbacks. Each
 * outcome then calls dispatcher.finish to move the queue on. A timeout, code 4097, re-runs the
 * request until the request's retry count is used up. Callbacks are wrapped in CommandPoster,
 * which posts each event through a handler.
 */
package com.brirotro.sdk.base.ihealth;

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

import java.util.Map;

public class iHealthCommand implements Handler.Callback {
    public static final String TAG = "iHealthCommand";
    /**
     * handleMessage treats this message like the RxTimer timeout, going through handleTimeoutCall.
     */
    private static final int MSG_SCHEDULE_TIMEOUT = 19;
    protected static final String STATE_ON_CANCEL = "STATE_ON_CANCEL";
    protected static final String STATE_ON_COMPLETE = "STATE_ON_COMPLETE";
    protected static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    protected static final String STATE_ON_START = "STATE_ON_START";
    protected Device device;
    protected iHealthDispatcher dispatcher;
    protected iHealthCommandRequest request;
    protected CommandPoster poster;
    protected Priority priority;
    /**
     * Acts as the guard for the outcome methods. Only onStart sets STATE_ON_START, and any outcome
     * moves the state away from it.
     */
    protected volatile String state;
    protected RxTimer mRxTimer;
    /**
     * Counts timeout retries for this command; it is never reset, so the cap holds for the
     * command's whole life.
     */
    protected int retry;

    public enum Priority {
        LOW,
        DEFAULT,
        HIGH,
        Immediately
    }

    public void onComplete() {
        onComplete(null);
    }

    public static class ErrorWrapper {
        public int code;
        public String msg;
    }

    /**
     * The caller's Callback is registered into a new CommandPoster, and the priority starts at
     * DEFAULT. setDispatcher must run before realExecute, which dereferences the dispatcher;
     * DeviceMaster_iHealth.execute does this.
     */
    public iHealthCommand(Device device, iHealthCommandRequest request, Callback poster) {
        this.device = device;
        this.request = request;
        this.poster = new CommandPoster();
        this.poster.registerCallback(poster);
        mRxTimer = new RxTimer();
        priority = Priority.DEFAULT;
    }

    public void execute() {
        onStart();
        realExecute();
    }

    /**
     * The timer starts before the connection check, so a "not connected" error stops it at once.
     * When isParameterOK returns false, nothing is reported here, so the command ends through the
     * timeout path, including its retries.
     */
    public void realExecute(){
        startTimer();
        if(!BleManager.getInstance().isConnected(device.getId())){
            this.onError(3200, "device not connected");
            return;
        }

        if(!isParameterOK()) {
            return;
        }

        dispatcher.getDeviceMaster().realExecute(request);
    }

    /**
     * Tells the dispatcher this command is done so it can run the next one.
     */
    protected void scheduleNextCall() {
        dispatcher.finish(this);
    }

    private void handleTimeoutCall(){
        if(request.isLoggable()) LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", BP5Command#handleTimeoutCall: on command timeout, " + request);
        onError(4097, "command type " + getTypeName() + ", time out for " + request.getTimeout());
    }
    /**
     * Id of the latest timer. Each retry starts a new timer through realExecute after onError has
     * already cancelled the previous one.
     */
    long disposableId = 0;
    public void startTimer(){
        disposableId  = mRxTimer.timer(request.getTimeout(), new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                handleTimeoutCall();
            }
        });
    }

    public void stopTimer(){
        mRxTimer.cancel(disposableId);
    }

    public Device getDevice() {
        return this.device;
    }

    public iHealthCommandRequest getCurrentRequest() {
        return this.request;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public int getType() {
        return request.getType();
    }

    public String getTypeName() {
        return iHealthCommandType.getTypeName(getType());
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_SCHEDULE_TIMEOUT) {
            handleTimeoutCall();
        }
        return false;
    }

    /**
     * 发送命令之前进行参数判断和组装
     */
    public boolean isParameterOK(){
        return true;
    }

    public void onCancel() {
        stopTimer();
        // A late outcome is only logged and does not call finish a second time.
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", "
                    + System.identityHashCode(this) + ")\uff0c receiver return after STATE_ON_START, state = " + state);
            return;
        }
        try {
            state = STATE_ON_CANCEL;
            if(request.isLoggable()) LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onCancel: type = " + getTypeName());
            poster.onCancel();
        } catch (Exception e) {
            if(request.isLoggable()) LogUtils.e(e);
        } finally {
            // Runs in finally, so the dispatcher moves on even if a callback post throws.
            scheduleNextCall();
        }
    }

    public void onComplete(Map<String, Object> ret) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", "
                    + System.identityHashCode(this) + "), receiver return after STATE_ON_START, state = " + state);
            return;
        }
        state = STATE_ON_COMPLETE;
        try {
            if(request.isLoggable())
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = " + GSON.toJson(ret));

            poster.onComplete(ret);
        } catch (Exception e) {
            if(request.isLoggable()) LogUtils.e(e);
        } finally {
            scheduleNextCall();
        }
    }

    public void onError(int code, String msg) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", command(" + getTypeName() + ", "
                    + System.identityHashCode(this) + "),  receiver return after STATE_ON_START, state = " + state);
            return;
        }
        // Only code 4097 retries, and the state stays STATE_ON_START, so no second onStart is
        // posted. With a retry count of 2, the first two timeouts re-run the request, raising
        // retry to 1 and then 2; the third fails 2<2 and is reported, giving three attempts in
        // all.
        if(code==4097&&retry<request.getRetryCount()){
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", code = " + code + ", msg = " + msg+", command retry = "+retry);
            retry++;
            realExecute();

            return;
        }
        state = STATE_ON_ERROR;
        try {

            if(request.isLoggable())
                LogUtils.e(TAG, LogCommon.getPrefix(device, this) + ", #onError: type = " + getTypeName() + ", code = " + code + ", msg = " + msg);

            poster.onError(code, msg);

        } catch (Exception e) {
            if(request.isLoggable()) LogUtils.e(e);
        } finally {
            scheduleNextCall();
        }
    }

    /**
     * Sets the state before posting, so an outcome that arrives during the post still passes the
     * guard.
     */
    public void onStart() {
        try {
            state = STATE_ON_START;
            if(request.isLoggable())
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onStart: type = " + getTypeName());
            poster.onStart();
        } catch (Exception e) {
            if(request.isLoggable()) LogUtils.e(e);
        }
    }

    public void setDispatcher(iHealthDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "iHealthCommand{" +
                "request=" + request +
                ", command=" + getTypeName() +
                ", device=" + device.getName() +
                '}';
    }

    public Callback getPoster() {
        return poster;
    }

    /**
     * Fans each event out to every registered callback, posting one runnable per callback through
     * the handler and skipping null entries.
     */
    protected class CommandPoster extends AbsPoster<Callback> implements Callback {
        public CommandPoster() {
        }

        @Override
        public void onDataPost(Map ret) {
            // Delegates to Callback's default onDataPost instead of posting through the handler.
            Callback.super.onDataPost(ret);
        }

        @Override
        public void onComplete(final Map<String, Object> ret) {
            for (final Callback item : callbackList) {
                if (item != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item != null) item.onComplete(ret);
                        }
                    });
                }
            }
        }

        @Override
        public void onCancel() {

            for (final Callback item : callbackList) {
                if (item != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item != null) item.onCancel();
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final int code, final String message) {
            for (final Callback item : callbackList) {
                if (item != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item != null) item.onError(code, message);
                        }
                    });
                }
            }
        }

        @Override
        public void onStart() {
            for (final Callback item : callbackList) {
                if (item != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (item != null) item.onStart();
                        }
                    });
                }
            }
        }

    }
}
