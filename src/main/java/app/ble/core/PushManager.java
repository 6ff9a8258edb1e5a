/*
 * Sends setting commands to a BLE client and returns each command's outcome to the listener
 * registered for it. sendPush stores the listener under the command's key, then passes itself to
 * the client as the Callback2. When onResult arrives, the listener is removed by that key and gets
 * onSuccess or onFailure. init must run first: until it does, the listener map is null,
 * putListener silently drops listeners, and results are only logged.
 */
package app.ble.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import app.ble.Result;
import app.ble.base.BaseManager;
import app.ble.base.LogLevel;
import app.ble.command.SettingCommand;
import app.ble.push.PushListener;
import app.ble.util.BleDevice;
import app.ble.util.Callback2;

@SuppressLint("DefaultLocale")
public class PushManager extends BaseManager implements Callback2 {
    final int priorityHigh = 1;
    final int queueSize = 8;
    final int retryLimit = 6;
    final int retryDelay = 7;
    final long timeoutMillis = 6000L;

    final int priorityLow = 1;
    private int pushCount;
    private static PushManager instance;
    private Map<String, PushListener> listeners;
    private Map<String, Integer> resultCodes;
    private Context context;
    private Handler pushHandler;
    private HandlerThread pushThread;
    private String unknownLabel = "未知";

    private PushManager() {

    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /*
     *  Stores the listener for a message key, replacing any previous one
     */
    private void putListener(String gattClientKey, PushListener commandListener) {
        if (commandListener == null) {
            return;
        }
        // A later listener for the same key replaces the earlier one, so only the newest
        // registration is called back.
        if (gattClientKey == null || listeners == null) {
            return;
        }
        if (listeners.containsKey(gattClientKey)) {
            this.listeners.remove(gattClientKey);
        }
        this.listeners.put(gattClientKey, commandListener);
    }


    private void dispatchPushResult(String gattClientKey, String commandKey, int resultCode, boolean success) {
        // The listener is removed before it is called, so each registration fires at most once and
        // a repeated result for the same key only logs a missing listener.
        PushListener listener = removeListener(commandKey);
        if (listener == null) {
            // The current keys are written into the log so a mismatch between the sent and
            // returned command keys can be traced.
            String keys = (listeners != null && listeners.keySet() != null) ? listeners.keySet().toString() : "null";
            String errorMsg = "failed to callback push results=" + commandKey + ", no listener=" + keys + ", code=" + resultCode;
            postLog(buildPushLog(gattClientKey, errorMsg, LogLevel.Callback_Msg, null, false));
            return;
        }
        String logMsg = "onPushSettingResp=" + success + "[" + resultCode + "], msgKey="+ commandKey;
        postLog(buildLog(gattClientKey, logMsg, LogLevel.Callback_Msg, null, true));
        if (success) {
            listener.onSuccess(gattClientKey);
        } else {
            listener.onFailure(resultCode);
        }
    }

    @Override
    public void onResult(String gattClientKey, String commandKey, boolean success, Result resultCode) {
        // Result is converted to its integer code, which is what listeners receive on failure.
        dispatchPushResult(gattClientKey, commandKey, resultCode.getCode(), success);
    }

    public PushListener removeListener(String gattClientKey) {
        if (gattClientKey == null || listeners == null) {
            return null;
        }
        if (listeners.containsKey(gattClientKey)) {
            return listeners.remove(gattClientKey);
        }
        return null;
    }

    private boolean initialized;

    /******************************************************************************************************
     * initialize asynchronous thread, sending' push'
     */
    @SuppressLint("NewApi")
    public void init(Context aContext) {
        // The flag makes init run only once; later calls keep the first context, map and thread.
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = aContext;
        this.listeners = new ConcurrentSkipListMap<>();
        this.resultCodes = new HashMap<>();
        this.pushThread = new HandlerThread("PushHandler");
        pushThread.start();
        // The handler needs the thread's looper, so it is created only after start().
        pushHandler = new PushHandler(this, pushThread.getLooper());
        pushThread.setPriority(HandlerThread.MAX_PRIORITY);
        pushCount = 0;
    }

    //registers the listener and sends the setting command to the client
    public void sendPush(BleDevice client, String clientKey, SettingCommand command, PushListener listener) {
        // A missing client or command is reported to the listener as ParameterError, and nothing
        // is sent.
        if (client == null || command == null) {
            if (listener != null) {
                listener.onFailure(Result.ParameterError.getCode());
            }
            String msg = "failed to send push msg,parameter error.";
            postLog(buildPushLog(clientKey, msg, LogLevel.Warning_Message, null, false));
            return;
        }
        // The listener is stored before sendCommand so that a result arriving quickly still finds
        // it.
        putListener(command.getKey(), listener);
        client.sendCommand(command, this);
    }
}
