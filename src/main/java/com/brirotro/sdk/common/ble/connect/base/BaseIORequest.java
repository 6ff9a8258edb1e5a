/*
 * Base for a single GATT request whose work is supplied by the subclass's process().
 * process(dispatcher) reports start, checks the Bluetooth runtime, and then runs process() only
 * while the device is connected. Every failure goes through onError, which finishes the request
 * and notifies the callback once. finishRequest stops the main-thread timeout, unregisters from
 * the event bus and tells the dispatcher the request is done. Connection state and GATT objects
 * are read through the BleConnectMaster set by setConnectMaster.
 */
package com.brirotro.sdk.common.ble.connect.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectMaster;
import com.brirotro.sdk.common.ble.connect.listener.IBleDispatcher;
import com.brirotro.sdk.common.ble.connect.listener.IBleRequest;
import com.brirotro.sdk.common.ble.connect.listener.IDispatchCallback;
import com.brirotro.sdk.common.ble.model.BleGattProfile;
import com.brirotro.sdk.common.ble.utils.BluetoothLog;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;

import java.util.Map;
import java.util.UUID;

public abstract class BaseIORequest extends AbsDefaultRequest implements
    IBleRequest, Handler.Callback, IDispatchCallback {

    protected String mac;
    protected RequestCallback callback;
    protected IORequestOptions requestOptions;
    protected Context mContext;
    protected BleConnectMaster connectMaster;
    protected IBleDispatcher dispatcher;

    /**
     * In milliseconds. It keeps 30000 only when no options are given; otherwise the options'
     * timeout replaces it, and the builder default for that is also 30000.
     */
    protected long requestTimeout = 30000;
    protected static final int MSG_REQUEST_TIMEOUT  = 0x20;

    protected Handler mMainHandler;

    /**
     * The dispatcher argument is not stored; finishRequest reports to the one set by
     * setDispatcher. onStart fires before the runtime check, so a listener sees a start even when
     * the request fails immediately.
     */
    @Override
    public void process(IBleDispatcher dispatcher) {
        onStart();
        int code = BleRuntimeChecker.checkBleRuntime(mContext);
        if (this.requestOptions != null && this.requestOptions.isLoggable()) {
            BluetoothLog
                .i(String.format("Process %s, status %d", this.getClass().getName(), code));
        }
        // Any nonzero checker result is reported with that same value as the error code.
        if (code != 0) {
            onError(code, "runtime checking not pass, code = " + code);
            return;
        }
        try {
            processRequest();
        } catch (Throwable t){
            if (this.requestOptions != null && this.requestOptions.isLoggable()) {
                BluetoothLog.e(t);
            }
            onError(3200, "request exception: " + t.getMessage());
        }
    }

    public BaseIORequest(String mac, RequestCallback callback,
        IORequestOptions requestOptions) {
        this.mac = mac;
        this.callback = callback;
        this.requestOptions = requestOptions;
        if (requestOptions != null) {
            this.requestTimeout = requestOptions.getTimeout();
        }
        // Bound to the main looper with this object as its callback, so the timeout message is
        // handled on the main thread by handleMessage.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        // This registration is undone only in finishRequest, which also runs on cancel and
        // onError.
        EventBusHelper.register(this);
    }

    @Override
    public void cancel() {
        // Clearing callback first means finishing notifies no listener, but the dispatcher is
        // still told the request finished.
        callback = null;
        finishRequest();
    }

    @Override
    public void finishRequest() {
        stopRequestTiming();
        EventBusHelper.unregister(this);
        if (null != dispatcher) {
            dispatcher.onRequestFinish(this);
        }
    }


    protected BleGattProfile getBleGattProfile() {
        return connectMaster.getBleGattProfile();
    }

    protected BluetoothDevice getBluetoothDevice() {
        return connectMaster.getBluetoothDevice();
    }

    protected BluetoothGatt getBluetoothGatt() {
        return connectMaster.getBluetoothGatt();
    }

    public BluetoothGattCharacteristic getCharacter(UUID serviceUuid, UUID characterUuid) {
        return connectMaster.getCharacter(serviceUuid, characterUuid);
    }

    public int getCurrentStatus() {
        if (connectMaster == null) {
            // 0 equals BluetoothProfile.STATE_DISCONNECTED, so without a connect master
            // processRequest fails with 3206.
            return 0;
        }
        return connectMaster.getConnectStatus();
    }

    protected Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        return connectMaster.getDeviceProfile();
    }

    public String getMac() {
        return mac;
    }

    protected abstract String getRequestName();

    protected long getRequestTimeout() {
        return this.requestTimeout;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REQUEST_TIMEOUT) {
            onError(3202, "REQUEST_TIMEOUT");
        }
        // Returning false lets Handler's own handleMessage run as well; a plain Handler's version
        // does nothing.
        return false;
    }

    @Subscribe
    public void onBluetoothStateChange(Integer state) {
        state.intValue();
    }


    @Override
    public void onError(int code, String message) {
        // finishRequest runs before the callback, and the callback is cleared after one use. A
        // later timeout message or a second error therefore reports nothing.
        finishRequest();
        if (null != callback) {
            callback.onError(code, message);
            callback = null;
        }
    }

    @Override
    public void onStart() {
        if (null != callback) {
            callback.onStart();
        }
    }

    protected abstract void process();

    protected void processRequest() {
        // Only STATE_CONNECTED (2) runs process(). For example, STATE_CONNECTING (1) falls to the
        // default branch and fails with 3204 and "current connect status: 1".
        switch (getCurrentStatus()) {
            case BluetoothProfile.STATE_CONNECTED:
                process();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                onError(3206,
                        "REQUEST_FAILED_DEVICE_DISCONNECTED");
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                onError(3204,
                        "STATUS_DEVICE_DISCONNECTING");
                break;
            default:
                onError(3204,
                        "REQUEST_FAILED, current connect status: " + getCurrentStatus());

        }

    }

    public void setConnectMaster(BaseGattIOOperation ioOperation) {
        // Any other BaseGattIOOperation is ignored, leaving connectMaster unchanged.
        if (ioOperation instanceof BleConnectMaster) {
            connectMaster = (BleConnectMaster) ioOperation;
        }
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setDispatcher(IBleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    protected void startRequestTiming() {
        // This class never calls it; a subclass that wants a timeout starts it itself.
        // finishRequest removes any message still pending.
        mMainHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, getRequestTimeout());
    }

    protected void stopRequestTiming() {
        mMainHandler.removeMessages(MSG_REQUEST_TIMEOUT);
    }

}
