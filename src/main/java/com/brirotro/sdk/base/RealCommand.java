/*
 * Runs one request to a BLE device as a single command: execute marks it started, then realExecute
 * starts a timeout timer, checks the connection and parameters, and writes the subclass's request
 * bytes to a GATT characteristic. Incoming frames go through parseResponse, which checks the
 * checksum and header and passes matching frames to the subclass's onResponse. The first of
 * onComplete, onError or onCancel to run while the state is STATE_ON_START wins; it stops the
 * timer, notifies callbacks through CommandPoster and tells the dispatcher to move on. A timeout
 * becomes error 4097, which is retried up to the request's retry count.
 */
package com.brirotro.sdk.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.CommandRequest;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.command.base.CommandAllType;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.poster.AbsPoster;
import com.brirotro.sdk.common.utils.ByteUtils;
import com.brirotro.sdk.common.utils.CharUtils;
import com.brirotro.sdk.common.utils.VersionUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.vv330.DataStreamConfig;
import com.brirotro.sdk.log.EventLogger;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.utils.GSON;
import com.brirotro.sdk.utils.LogCommon;
import com.brirotro.sdk.utils.MapUtils;
import com.brirotro.sdk.utils.RxTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 通信指令抽象类， 封装指令的创建、发送、接收响应、超时重连、数据解析、数据返回等操作
 */
public abstract class RealCommand implements Handler.Callback {

    /**
     * Fans each callback event out to every registered callback, posting each call through the
     * poster's handler rather than calling it inline, so listeners run wherever that handler runs.
     */
    public static class CommandPoster extends AbsPoster<Callback> implements Callback {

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
        public void onComplete(final Map<String, Object> data) {
            for (final Callback callback : callbackList) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete(data);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Data posts are not fanned out; they go to the Callback interface's default method.
         */
        @Override
        public void onDataPost(Map data) {
            Callback.super.onDataPost(data);
        }
    }

    public enum Priority {
        LOW, DEFAULT, HIGH, Immediately;
    }

    // @formatter:off
    public static final String TAG = "RealCommand";

    protected static final String STATE_ON_START = "STATE_ON_START";
    protected static final String STATE_ON_CANCEL = "STATE_ON_CANCEL";
    protected static final String STATE_ON_ERROR = "STATE_ON_ERROR";
    protected static final String STATE_ON_COMPLETE = "STATE_ON_COMPLETE";

    public static final String key_internal = "internal";

    /**
     * Message code that handleMessage treats as a timeout, giving a Handler-based path to the same
     * timeout as the timer.
     */
    private static final int MSG_SCHEDULE_TIMEOUT = 19;

    protected Device device;
    protected CommandRequest request;
    protected CommandPoster poster;
    protected Map<String, Object> params;
    protected RxTimer mRxTimer;

    /**
     * Volatile so a state written on one thread, such as by the timer's timeout action, is seen by
     * others; the terminal handlers rely on it to act only once.
     */
    protected volatile String state;

    /**
     * Count of timeout retries already made for this command, compared with the request's retry
     * count in onError.
     */
    protected int retry;

    protected Priority priority;

    private CommandDispatcher dispatcher;

    /**
     * Handle of the running timeout timer; stopTimer cancels by this id, so each startTimer
     * replaces the handle of the one before.
     */
    long disposableId = 0;

    // @formatter:on

    public RealCommand(Device device, CommandRequest request, Callback callback) {
        this.device = device;
        this.request = request;
        this.params = request.getParams();
        this.poster = new CommandPoster();
        this.poster.registerCallback(callback);

        // Each command owns its own timer, so stopping it cannot affect another command's timeout.
        mRxTimer = new RxTimer();

        priority = Priority.DEFAULT;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler also run its own handleMessage after this one.
        if (msg.what == MSG_SCHEDULE_TIMEOUT) {
            triggerTimeout(this);
        }
        return false;
    }

    static void triggerTimeout(RealCommand realCommand) {
        realCommand.handleTimeoutCall();
    }

    protected void onCommandCompleteEvent(Map<String, Object> reponse) {
        // Completion logging is opt-in: it needs both LogEvent and LogEvent_complete set to true.
        Boolean logEvent = MapUtils.parserMapValue(params, "LogEvent", Boolean.class);
        if (logEvent != null && logEvent) {
            Boolean logEventComplete = MapUtils
                    .parserMapValue(params, "LogEvent_complete", Boolean.class);
            if (logEventComplete != null && logEventComplete) {
                if ((device.getName().startsWith("O2")
                        || device.getName().startsWith("BabyO2")) &&
                        (request.getType() == 27 || request.getType() == 23)) {
                    // these command types are not logged for O2 devices
                } else {
                    if (reponse != null) {
                        Map<String, Object> map = new HashMap<>();
                        // Copied into a HashMap before serialising, so GSON sees a plain map
                        // whatever Map type the caller passed.
                        map.putAll(reponse);
                        EventLogger.logCommand(device, request.getTypeName(), null, GSON.toJson(map));
                    } else {
                        EventLogger.logCommand(device, request.getTypeName(), null, "null");
                    }
                }
            }
        }
    }

    protected void onCommandErrorEvent(int code, String msg) {
        // Error logging is opt-out, unlike completion: it runs when a key is absent and stops only
        // when LogEvent or LogEvent_error is present and false.
        if (!params.containsKey("LogEvent") || (Boolean) params
                .get("LogEvent")) {
            if (!params.containsKey("LogEvent_error") || (Boolean) params
                    .get("LogEvent_error")) {
                ErrorWrapper wrapper = new ErrorWrapper();
                wrapper.code = code;
                wrapper.msg = msg;
                EventLogger.logCommand(device, request.getTypeName(), GSON.toJson(wrapper), null);
            }
        }
    }

    public static class ErrorWrapper {
        public int code;
        public String msg;
    }

    /**
     * 解析返回的数据
     */
    public abstract void onResponse(byte[] data);

    protected <T> boolean isTypeParameterOK(Class<T> type, Object obj, String fieldName) {
        return isTypeParameterOK(type, obj, fieldName, true);
    }

    /**
     * Reports a failed check as error 5000 through onError and returns false, so a caller needs
     * only to stop on false. A null value passes when notNull is false; for example a String check
     * on an Integer fails with a message naming the field and its value.
     */
    protected <T> boolean isTypeParameterOK(Class<T> type, Object obj, String fieldName,
            boolean notNull) {
        String msg = null;
        if (obj == null) {
            if (notNull) {
                msg = "parameter " + fieldName + " can not be null";
            } else {
                return true;
            }
        } else if (!type.isInstance(obj)) {
            msg = fieldName + " must be a " + type.getSimpleName() + " Object, now " + fieldName
                    + " = " + obj;
        } else {
            return true;
        }

        onError(5000, msg);
        return false;
    }

    /**
     * Checks in order null, not a String, empty, non-ASCII, then length; with charMaxLength 4,
     * "hello" fails on length 5. Each failure is reported as error 5000 before returning false.
     */
    protected boolean isASCIIStringOK(Object obj, String fieldName, int charMaxLength) {
        String msg = null;
        if (obj == null) {
            msg = "parameter " + fieldName + " can not be null";
        } else if (!(obj instanceof String)) {
            msg = "parameter " + fieldName + " must be a instance of String";
        } else {
            String str = (String) obj;
            if (str.length() > 0) {
                if (!CharUtils.isASCIIString(str)) {
                    msg = fieldName + " string can not contains un-ASCII char, now " + fieldName
                            + " = " + obj;
                } else if (str.length() > charMaxLength) {
                    msg = "parameter " + fieldName + " character length can not more than "
                            + charMaxLength;
                } else {
                    return true;
                }
            } else {
                msg = "parameter " + fieldName + " can not be an empty string";
            }
        }
        onError(5000, msg);
        return false;
    }

    public void setDispatcher(CommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * onStart must come first so the state is STATE_ON_START; otherwise an early onError from
     * realExecute would be dropped by its state check.
     */
    public void execute() {
        // 回调onStart
        onStart();
        realExecute();
    }

    protected void doWriteCharacter() {
        doWriteCharacter(UuidInfo.UUID_SERVICE, UuidInfo.UUID_CHARACTER_WRITE);
    }

    /**
     * Sends the bytes from getRequestData; a write error ends the command through onError, while a
     * finished write only calls the onCharacterWriteComplete hook and leaves completion to the
     * response path.
     */
    protected void doWriteCharacter(UUID serviceUuid, UUID writeCharacterUuid) {
        BleManager.getInstance().writeCharacter(device.getId(), serviceUuid, writeCharacterUuid,
                getRequestData(),
                new CharacterWrite.CharacterWriteListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(BluetoothGattCharacteristic characteristic, int code,
                            byte[] data) {
                        RealCommand.this.onCharacterWriteComplete(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (request.isLoggable()) {
                            LogUtils.w(TAG,
                                    LogCommon.getPrefix(device, RealCommand.this)
                                            + ", writeCharacter -- onError: code = " + code
                                            + ", msg = " + msg);
                        }
                        RealCommand.this.onError(code, msg);
                    }
                }, request.isLoggable());
    }

    /**
     * Empty hook for subclasses that need the bytes reported when the write finishes.
     */
    public void onCharacterWriteComplete(byte[] data) {

    }

    public void startTimer() {
        // Uses the request's timeout; when it fires, the command goes through handleTimeoutCall
        // and fails with 4097 unless a terminal callback stopped the timer first.
        disposableId = mRxTimer.timer(request.getTimeout(), new RxTimer.RxAction() {
            @Override
            public void action(long number) {
                RealCommand.triggerTimeout(RealCommand.this);
            }
        });
    }

    public void stopTimer() {
        mRxTimer.cancel(disposableId);
    }

    public void realExecute() {
        // The timer starts before the connection check, so each retry from onError gets a fresh
        // timeout.
        startTimer();

        if (!BleManager.getInstance().isConnected(device.getId())) {
            onError(3200, "device not connected");
            return;
        }

        // A subclass returning false is expected to have reported its error already, for example
        // through isTypeParameterOK.
        if (!isParameterOK()) {
            return;
        }

        doWriteCharacter();
    }

    public boolean isParameterOK() {
        return true;
    }

    /**
     * Subclasses returning true keep the parsed map from the callbacks, which get null on
     * completion unless the command is internal.
     */
    public boolean shouldInterceptData() {
        return false;
    }

    /**
     * Exceptions thrown by callbacks are caught so a failing listener cannot stop execute from
     * going on to realExecute.
     */
    public void onStart() {
        state = STATE_ON_START;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onStart: type = " + getTypeName());
            }
            poster.onStart();
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }

    public void onDataParseError(byte[] bs) {
        onError(4002, " parse error, data = " + ByteUtils.getRawData(bs));
    }

    /**
     * Sums every element except the last two, which hold the checksum; for {0xFF, 0xFE, 0x05,
     * 0x01, 0, 0} the sum is 255+254+5+1 = 515.
     */
    public static int getCheckSum(int[] datas) {
        return getCheckSum(datas, 0, datas.length - 3);
    }

    /**
     * Both bounds are inclusive and each value is masked to its low 8 bits before adding.
     */
    public static int getCheckSum(int[] datas, int indexFrom, int indexTo) {
        int checkAll = 0;
        for (int i = indexFrom; i <= indexTo; i++) {
            checkAll += (datas[i] & 0xFF);
        }
        return checkAll;
    }

    /**
     * Writes the sum big-endian into the last two slots: 515 gives 515 / 256 = 2 and 515 % 256 =
     * 3.
     */
    public static void initCheckSum(int[] requestData) {
        int checkSum = RealCommand.getCheckSum(requestData);
        requestData[requestData.length - 2] = checkSum / 0x100;
        requestData[requestData.length - 1] = checkSum % 0x100;
    }

    /**
     * Firmware versions fall into three ranges: below 2.0.0, from 2.0.0 up to but not including
     * 2.2.0, and 2.2.0 or above; "2.1.5" is in the middle range.
     */
    public static boolean isBetween_V2_0_0_And_V2_2_0(Device device) {
        String version = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(version, "2.0.0") >= 0
                && VersionUtils.compareVersion(version, "2.2.0") < 0;
    }

    public static boolean isOver_V2_2_0(Device device) {
        String version = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(version, "2.2.0") >= 0;
    }

    public static boolean isUnder_V2_0_0(Device device) {
        String version = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(DeviceInfoUtils.getFwVersion(device), "2.0.0") < 0;
    }

    public static boolean isUnder_V2_2_0(Device device) {
        String version = DeviceInfoUtils.getFwVersion(device);
        return VersionUtils.compareVersion(version, "2.2.0") < 0;
    }

    /**
     * 返回原始数据，子类需要实现
     */
    public abstract byte[] getRequestData();

    /**
     * 返回该子类对应的类型
     */
    public abstract int getType();

    public String getTypeName() {
        return CommandAllType.getTypeName(getType());
    }

    public void onError(int code, String msg) {
        // these "already set" acks are treated as success
        if (code == 4020
                || code == 4041
                || code == 4027 ||
                code == 4031) {
            // This branch runs before the timer stop and state check; onComplete does both itself.
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", code = " + code + ", msg = " + msg);
            onComplete();
            return;
        }

        // The timer is stopped before the state check, so a late error on a finished command still
        // cancels any timer left running.
        stopTimer();

        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG,
                    LogCommon.getPrefix(device, this) + ", command("
                            + getTypeName() + ", " + System.identityHashCode(this)
                            + "), "
                            + " receiver return after STATE_ON_START, state = "
                            + state);
            return;
        }

        // 有重试机制
        if (code == 4097
                && retry < request.getRetryCount()) {
            LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", code = " + code + ", msg = " + msg + ", command retry = "
                    + retry);
            // Only timeouts are retried: state stays STATE_ON_START and realExecute restarts the
            // timer and writes again. With a retry count of 2, the third timeout ends the command.
            retry++;

            realExecute();
            return;
        }

        // Set before notifying, so any later completion or cancel for this command is ignored by
        // its state check.
        state = STATE_ON_ERROR;
        try {
            if (request.isLoggable()) {
                LogUtils.e(TAG,
                        LogCommon.getPrefix(device, this) + ", #onError: type = "
                                + getTypeName() + ", code = " + code + ", msg = " + msg);
            }
            poster.onError(code, msg);
            // The finally block below frees the dispatcher even if a callback or the event logging
            // throws.
            onCommandErrorEvent(code, msg);
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            // 调度下一个命令的执行
            scheduleNextCall();
        }
    }

    /**
     * Same single-shot rule as onError: a cancel after any terminal state only logs a warning.
     */
    public void onCancel() {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG,
                    LogCommon.getPrefix(device, this) + ", command("
                            + getTypeName() + ", " + System.identityHashCode(this)
                            + ")，"
                            + " receiver return after STATE_ON_START, state = "
                            + state);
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
            // 调度下一个命令的执行
            scheduleNextCall();
        }
    }

    public void onComplete() {
        onComplete(null);
    }

    /**
     * Terminal success path: the state check makes a second onComplete, or one after an error or
     * cancel, a logged no-op.
     */
    public void onComplete(Map<String, Object> map) {
        stopTimer();
        if (!STATE_ON_START.equals(state)) {
            LogUtils.w(TAG,
                    LogCommon.getPrefix(device, this) + ", command("
                            + getTypeName() + ", " + System.identityHashCode(this)
                            + "), "
                            + "receiver return after STATE_ON_START, state = "
                            + state);
            return;
        }
        state = STATE_ON_COMPLETE;
        try {
            if (request.isLoggable()) {
                LogUtils.d(TAG, LogCommon.getPrefix(device, this) + ", #onComplete: type = " + getTypeName() + ", ret = "
                        + GSON.toJson(map));
            }

            // Logged with the full map even when the callbacks below receive null.
            onCommandCompleteEvent(map);

            //是否需要继续拦截数据，然后吃掉
            boolean shouldInterceptData = shouldInterceptData();
            // Internal commands always receive the map; others lose it when the subclass
            // intercepts the data.
            if (!shouldInterceptData || isInternal()) {
                poster.onComplete(map);
            } else {
                poster.onComplete(null);
            }

        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        } finally {
            // 调度下一个命令的执行
            scheduleNextCall();
        }
    }

    /**
     * True only when params holds the internal key with a Boolean true; a missing key or any other
     * type counts as false.
     */
    public boolean isInternal() {
        if (params != null && params.containsKey(key_internal)) {
            Object value = params.get(key_internal);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return false;
    }

    /**
     * The dispatcher must be set through setDispatcher before any terminal callback, or this call
     * throws a NullPointerException.
     */
    private void scheduleNextCall() {
        dispatcher.finish(this);
    }

    /**
     * Maps the device's error byte from an ack frame to an SDK error code and message; a byte not
     * listed, such as 0x09, stays at 4013. Bytes 0x12, 0x17, 0x19 and 0xFD give codes that onError
     * turns into completion.
     */
    private void handleErrorAck(byte data) {
        int errorCode = 4013;
        String msg = "patch unknown failure";
        switch (data & 0xFF) {
            case 0x01:
                errorCode = 4003;
                msg = "patch on charging";
                break;
            case 0x02:
                errorCode = 4004;
                msg = "patch low battery";
                break;
            case 0x03:
                errorCode = 4005;
                msg = "patch rf test pin disable";
                break;
            case 0x04:
                errorCode = 4006;
                msg = "patch no flash data";
                break;
            case 0x05:
                errorCode = 4007;
                msg = "patch uploading flash now";
                break;
            case 0x06:
                errorCode = 4008;
                msg = "patch switching mode now";
                break;
            case 0x07:
                errorCode = 4009;
                msg = "patch connected parameter updated fail";
                break;
            case 0x08:
                errorCode = 4010;
                msg = "patch no uploading flash operation";
                break;
            case 0x0A:
                errorCode = 4011;
                msg = "patch another command in progress";
                break;
            case 0x0B:
                errorCode = 4012;
                msg = "patch input parameter fail";
                break;
            case 0x0C:
                errorCode = 4014;
                msg = "clock not set";
                break;
            case 0x0D:
                errorCode = 4015;
                msg = "self test fail";
                break;
            case 0x0E:
                errorCode = 4016;
                msg = "sum check fail";
                break;
            case 0x0F:
                errorCode = 4017;
                msg = "patch is sampling";
                break;
            case 0x10:
                errorCode = 4018;
                msg = "patch is not sampling";
                break;
            case 0x11:
                errorCode = 4019;
                msg = "unknown SF mode";
                break;
            case 0x12:
                errorCode = 4020;
                msg = "already current SF mode";
                break;
            case 0x14:
                errorCode = 4021;
                msg = "already write SN";
                break;
            case 0x15:
                errorCode = 4022;
                msg = "already write HW";
                break;
            case 0x16:
                errorCode = 4023;
                msg = "already write Security Key";
                break;
            case 0x17:
                errorCode = 4027;
                msg = "already set this SF mode";
                break;
            case 0x18:
                errorCode = 4030;
                msg = "invalid acc sampling frequency";
                break;
            case 0x19:
                errorCode = 4031;
                msg = "already set this channel number";
                break;
            case 0xFD:
                errorCode = 4041;
                msg = "already setup this input parameters";
                break;
            case 0xFE:
                errorCode = 4042;
                msg = "error input parameters";
                break;
            case 0xFF:
                errorCode = 4026;
                msg = "invalid command";
                break;
            default:
                break;
        }

        onError(errorCode, msg);
    }

    /**
     * Both the timer and the Handler message end here; code 4097 is what makes onError retry.
     */
    private void handleTimeoutCall() {
        if (request.isLoggable()) {
            LogUtils.w(TAG, LogCommon.getPrefix(device, this) + ", RealCommand#handleTimeoutCall: on command timeout, "
                    + request);
        }
        onError(4097,
                "command type " + getTypeName() + ", time out for " + request
                        .getTimeout());
    }

    /**
     * The cast holds only when the device's master is a DeviceMaster_ECG; any other type throws
     * ClassCastException.
     */
    public DeviceMaster_ECG getEcgDeviceMaster() {
        return (DeviceMaster_ECG) DeviceHub.getInstance().getDeviceMaster(device);
    }

    /**
     * Exceptions from onResponse are caught and only logged, so a frame the subclass cannot handle
     * does not end the command; the timer still runs and can time it out.
     */
    public void parse(byte[] bs) {
        try {
            onResponse(bs);
        } catch (Exception e) {
            if (request.isLoggable()) {
                LogUtils.e(e);
            }
        }
    }

    public CommandRequest getRequest() {
        return request;
    }

    public void parseResponse(byte[] bs) {
        if (bs == null) {
            return;
        }

        // Frames starting with 55 skip checksum and header checks and go straight to the subclass.
        if ((bs[0] & 0xFF) == 55) {
            parse(bs);
            return;
        }

        // check sum
        int checkAll = 0;
        int length = bs.length;
        // The last two bytes are the big-endian checksum of all earlier bytes: for FF FE 0A 05 00
        // the sum is 255+254+10+5+0 = 524, so the frame must end 02 0C.
        int checkradix = ((bs[length - 2] & 0xFF) << 8) | (bs[length - 1] & 0xFF);
        for (int i = 0; i < length - 2; i++) {
            checkAll += (bs[i] & 0xFF);
        }
        if (checkAll != checkradix) {
            // 校验失败
            onError(4001,
                    "check sum error: " + ByteUtils.getRawData(bs));
            return;
        } else if ((bs[0] & 0xFF) != 0xFF || (bs[1] & 0xFF) != 0xFE) {
            // A frame with a valid checksum but without the FF FE header is logged and dropped
            // without an error.
            LogUtils.i(LogCommon.getPrefix(device) + ", not a command response:" + ByteUtils.byteToString(bs));
            return;
        }

        // The third byte selects the frame kind; 10 marks an acknowledgement, where the fourth
        // byte is the command type.
        byte ret = bs[2];
        if ((ret & 0xFF) == 10
                && (bs[3] & 0xFF) == 255) {
            onError(4024, "unsupported command");
            return;
        }

        // A 7-byte ack carries an error byte at index 4; zero means success. The 524 example above
        // is an ack for command type 5 and reaches parse.
        if (bs.length == 7
                && (ret & 0xFF) == 10) {
            byte errCode = bs[4];
            if (errCode != 0x00) {
                handleErrorAck(errCode);
                return;
            }
            byte commandType = bs[3];
            // Acks for these command types are dropped here and never reach onResponse.
            if ((commandType & 0xFF) == 15
                    || (commandType & 0xFF) == 20
                    || (commandType & 0xFF) == 19
                    || (commandType & 0xFF) == 22
                    || (commandType & 0xFF) == 57) {
                return;
            }
            parse(bs);
        }

        // Kind 10 is not in this list, so an ack already parsed above is not parsed twice; any
        // kind not listed is dropped.
        if ((ret & 0xFF) == 9
                || (ret & 0xFF) == 8
                || (ret & 0xFF) == 11
                || (ret & 0xFF) == 12
                || (ret & 0xFF) == 14
                || (ret & 0xFF) == 50
                || (ret & 0xFF) == 53
                || (ret & 0xFF) == 54
                || (ret & 0xFF) == 56
                || (ret & 0xFF) == 57
                || (ret & 0xFF) == 64
                || (ret & 0xFF) == 65
                || (ret & 0xFF) == 66
                || (ret & 0xFF) == 73
                || (ret & 0xFF) == 80
                || (ret & 0xFF) == 82
                || (ret & 0xFF) == 84
                || (ret & 0xFF) == 86
                || (ret & 0xFF) == 89
                || (ret & 0xFF) == 97
                || (ret & 0xFF) == 101) {
            parse(bs);
        }
    }

    protected void postModeSwitchEvent(Map<String, Boolean> map) {

        // 过滤掉flagTransient
        Boolean flagTransient = false;
        if (request.getParams() != null && request.getParams().containsKey("flagTransient")) {
            // A flagTransient set to true in params stops the mode-switch event from being posted.
            flagTransient = (Boolean) request.getParams().get("flagTransient");
        }

        if (flagTransient) {
            return;
        }

        DataStreamConfig.postSwitchEvent(device, map);
    }

    /**
     * Returns the poster, so events sent here reach every registered callback through the same
     * handler path.
     */
    public Callback getCallback() {
        return poster;
    }

    @Override
    public String toString() {
        return "RealCommand{" +
                "request=" + request +
                ", command=" + getTypeName() +
                ", device=" + device.getName() +
                '}';
    }

    public Device getDevice() {
        return device;
    }

    public Priority getPriority() {
        return priority;
    }
}
