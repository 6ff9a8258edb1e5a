/*
 * Sends acknowledgement commands (type 2001, no retries) to a device and, per instance, runs a
 * repeating ack chain on its own HandlerThread. startOkRunnable or startErrorRunnable posts a
 * first message at once, and handleMessage turns it into an ack with operate 0 or 1. That ack's
 * callback posts the same message again after the gap stored in the message's Bundle, so the chain
 * loops until it is stopped. stopRunnable and destroy end the chain by bumping a generation
 * counter that in-flight callbacks check, and by clearing the handler queue; destroy also quits
 * the thread. Timeout runnables share that queue, so starting a chain cancels a timeout and
 * starting a timeout cancels a chain.
 */
package com.brirotro.sdk.dataparser.newparser.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.DefaultCallback;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.model.Device;

import java.util.Map;

public class AckHandler implements Handler.Callback {
    public static final String TAG = AckHandler.class.getSimpleName();

    /**
     * Message.what codes; the code that started a chain is reposted each round, so the chain keeps
     * its ok or error kind until it is restarted.
     */
    private final static int msg_ack_ok = 0x1001;
    private final static int msg_ack_error = 0x1002;

    private final static String key_gapTime = "gapTime";
    private final static int sMaxErrorAckCount = 3;

    /**
     * When false, sendCallableAck returns without calling its callback, so a running chain sends
     * nothing and stops rescheduling itself.
     */
    public boolean allowAck = true;
    private Device mDevice;
    private Handler mHandler;
    private int currentErrorCount = 0;
    /**
     * Bumped by stopRunnable; each ack callback holds the value that was current when its ack was
     * sent and reposts only if it still matches, so a reply arriving after a stop cannot revive
     * the chain.
     */
    private volatile int ackGeneration = 0;
    private HandlerThread ackHandlerThread;
    /**
     * Returns silently on a null device, and in that case callback is never invoked.
     */
    public static void sendAck(Device device, int operate, int subN, int timeout, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeout)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, commandRequest, callback);
    }

    public static void send310Ack(Device device, int operate, int subN, int timeout, boolean isFlash,
                                  int mode, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeout)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .addParam("isFlash", isFlash ? 1 : 0)
                .addParam("mode", mode)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, commandRequest, callback);
    }

    public void sendCallableAck(Device device, int operate, int subN, int timeout, boolean loggable, Callback callback) {
        if (device == null) {
            return;
        }
        if (!allowAck) {
            return;
        }

        CommandRequest commandRequest = new CommandRequest.Builder()
                .setType(2001)
                .setTimeout(timeout)
                .setRetryCount(0)
                .addParam("operate", operate)
                .addParam("subN", subN)
                .setLoggable(loggable)
                .build();
        VitalClient.getInstance().execute(device, commandRequest, callback);
    }

    // sends an ack to the current device and, whatever the result, schedules the next one after gapTime
    private void sendCallableAck(int msg, int operate, long gapTime, boolean loggable) {
        final int generation = ackGeneration;
        // subN is fixed at 255 and the timeout at 1000 ms for every chained ack.
        sendCallableAck(mDevice, operate, 255, 1000, loggable, new DefaultCallback() {
            @Override
            public void onComplete(Map<String, Object> data) {
                // Skips rescheduling once destroy() has quit the thread or the chain was stopped.
                if (ackHandlerThread.isAlive() && generation == ackGeneration) {
                    mHandler.sendMessageDelayed(getMessage(msg, gapTime), gapTime);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (ackHandlerThread.isAlive() && generation == ackGeneration) {
                    mHandler.sendMessageDelayed(getMessage(msg, gapTime), gapTime);
                }
            }
        });
    }

    public AckHandler(Device device) {
        mDevice = device;
        // The thread name uses device.getName(), so a null device throws here.
        ackHandlerThread = new HandlerThread("AckHandler_" + device.getName());
        ackHandlerThread.start();
        mHandler = new Handler(ackHandlerThread.getLooper(), this::handleMessage);
    }

    private Message getMessage(int what, long gapTime) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong(key_gapTime, gapTime);
        message.setData(bundle);
        message.what = what;
        return message;
    }

    private void onAckError(int msg, Message message) {
        currentErrorCount++;
        long gapTime = message.getData().getLong(key_gapTime);
        // Error acks send operate 1; currentErrorCount only grows here and is reset by
        // startOkRunnable and destroy.
        sendCallableAck(msg, 1, gapTime, true);
    }

    private void onAckOk(int msg, Message message) {
        long gapTime = message.getData().getLong(key_gapTime);
        sendCallableAck(msg, 0, gapTime, true);
    }

    public void destroy() {
        stopRunnable();
        currentErrorCount = 0;
        mHandler.removeCallbacksAndMessages(null);
        // After quit, isAlive is false, so pending ack callbacks and later startRunnable calls
        // post nothing.
        ackHandlerThread.quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case msg_ack_ok:
                onAckOk(what, msg);
                break;
            case msg_ack_error:
                onAckError(what, msg);
                break;
            default:
                break;
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing here.
        return false;
    }

    public boolean isAutoAck() {
        return allowAck;
    }

    public void setAutoAck(boolean autoAck) {
        this.allowAck = autoAck;
    }

    public void startErrorRunnable() {
        // Worked case: the first ack goes out at once (delay 0). Each later ack follows about 3000
        // ms after the previous one's reply or failure, because the gap is counted from the
        // callback, not from the send.
        startRunnable(msg_ack_error, 3000L, 0);
    }

    public void startOkRunnable() {
        currentErrorCount = 0;
        startRunnable(msg_ack_ok, 3000L, 0);
    }

    public void startRunnable(int msg, long gapTime, long delay) {
        // Clears any pending chain message or timeout runnable first, so only one chain runs at a
        // time.
        stopRunnable();
        if (ackHandlerThread.isAlive()) {
            mHandler.sendMessageDelayed(getMessage(msg, gapTime), delay);
        }
    }

    public void startTimeout(Runnable timeoutRunnable, long delay) {
        // Also cancels a running ack chain, because stopRunnable empties the shared queue.
        stopRunnable();
        mHandler.postDelayed(timeoutRunnable, delay);
    }

    public void stopRunnable() {
        ackGeneration++;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void stopTimeout(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
