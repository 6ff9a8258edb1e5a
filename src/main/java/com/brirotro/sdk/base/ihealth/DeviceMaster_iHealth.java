/*
 * Manages the connection and command path for one device through DeviceRegistry. connect registers
 * a DeviceListener, reports start and connecting, arms a main-thread timeout and asks the registry
 * to connect by colon-free MAC and device model. Registry status callbacks move mConnectStatus and
 * report to the BluetoothConnectListener; the disconnect and error callbacks also unregister the
 * listener and cancel the timeout. Commands are queued on an iHealthDispatcher through execute.
 * Device results reach that dispatcher's current command through onComplete and onError, and a
 * disconnect fails the command in progress. Runnables pushed into taskSubject run one at a time on
 * a single-thread scheduler until destroy completes the subject and sets it to null.
 */
package com.brirotro.sdk.base.ihealth;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableSource;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirotro.sdk.base.DeviceHub;
import com.brirotro.sdk.base.DeviceMaster;
import com.brirotro.sdk.base.ScanHub;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.utils.LogCommon;

import io.reactivex.internal.schedulers.SingleScheduler;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import app.device.control.Control;

import io.reactivex.functions.Function;

import app.discovery.DeviceListener;
import app.discovery.DeviceRegistry;

public class DeviceMaster_iHealth extends DeviceMaster {
    /**
     * Read by getCurrentBatteryLevel under the key "battery"; a missing map or key yields -1
     * there.
     */
    protected Map<String, Object> batteryInfo;
    /**
     * Id returned when connect registers the listener; connect overwrites it on each call, and the
     * timeout, error, disconnect and destroy paths unregister it.
     */
    protected int mClientCallbackId;
    /**
     * The disconnect methods only act when this is non-null; otherwise they return without
     * changing the status.
     */
    protected Control mDeviceControl;
    protected iHealthDispatcher miHealthDispatcher;
    /**
     * Serialized so onNext calls from several threads are delivered one after another; destroy
     * completes it and sets it to null.
     */
    protected Subject<Runnable> taskSubject;
    /**
     * A single worker thread, so queued runnables run in the order they were pushed; destroy shuts
     * it down after the subscription is disposed.
     */
    private final SingleScheduler taskScheduler = new SingleScheduler();
    private Disposable batteryDisposable;
    /**
     * Connect-timeout task posted on the main handler; it is removed on connect success,
     * disconnect, connect error and destroy.
     */
    private Runnable mConnectRunnable;
    private static final String TAG = "DeviceMaster_iHealth";
    /**
     * Set true by the two forcing disconnect methods, handed to onDisconnected by the registry
     * callback, then reset to false so the next disconnect starts unforced.
     */
    private boolean isForce;
    /**
     * Registered with DeviceRegistry by each connect call, so its callbacks only arrive after
     * connect has run.
     */
    private DeviceListener miHealthDevicesCallback;
    protected CompositeDisposable disposables;
    // 0 = disconnected, 1 = connecting, 2 = connected, 3 = disconnecting
    protected volatile int mConnectStatus;


    public DeviceMaster_iHealth(Context context,DeviceHub deviceHub,Device device)
    {
        super(context, deviceHub, device);
        // Serializing the subject lets several threads call onNext without breaking the
        // single-subscriber delivery order.
        taskSubject = PublishSubject.<Runnable>create().toSerialized();
        disposables = new CompositeDisposable();
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        isForce = false;
        miHealthDevicesCallback = new DeviceListener() {
            public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

            @Override
            public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorid, Map manufactorData) {
                LogUtils.w(TAG
                        , "mac:" + mac
                                + " deviceType:" + deviceType
                                + " status:" + status
                                + " errorid:" + errorid
                                + " -manufactorData:" + manufactorData);

                LogUtils.e(TAG, mac + "       " + mDevice.getId());
                // These status codes belong to the registry and differ from the BluetoothProfile
                // values in mConnectStatus: here 1 means connected and 2 means disconnected,
                // although STATE_CONNECTED is 2. Any other value is only logged.
                switch (status) {
                    case 2:
                        //未连接
                        DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
                        mMainHandler.removeCallbacks(mConnectRunnable);
                        DeviceMaster_iHealth.this.onDisconnected(mac, isForce);
                        isForce = false;
                        break;
                    case 1:
                        //已连接
                        DeviceMaster_iHealth.this.onConnected(mac);
                        break;
                    case 3:
                        //连接错误
                        DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
                        mMainHandler.removeCallbacks(mConnectRunnable);
                        // Reported as code 3106 "connect failed"; the overridden onError also sets
                        // the status to disconnected.
                        DeviceMaster_iHealth.this.onError(mac, 3106, "connect failed");
                        isForce = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDeviceNotify(String mac, String deviceType, String action, String message) {
                LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", mac: " + mac);
                LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", deviceType: " + deviceType);
                LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", action: " + action);
                LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", message: " + message);

                // Forwards to the overridable hook, which does nothing in this class.
                DeviceMaster_iHealth.this.onDeviceNotify(mac, deviceType, action, message);
            }

            @Override
            public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
                LogUtils.i(TAG
                        , "onScanDevice - mac:" + mac
                                + " - deviceType:" + deviceType
                                + " - rssi:" + rssi
                                + " - manufactorData:" + manufactorData);
            }

            @Override
            public void onScanFinish() {
                super.onScanFinish();
            }

            @Override
            public void onScanError(String mac, long returnTimeStamp) {
                LogUtils.e(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", please wait for " + returnTimeStamp + " ms");
            }

            @Override
            public void onUserStatus(String username, int userStatus) {
                LogUtils.i(TAG, LogCommon.getPrefix(mDevice, DeviceMaster_iHealth.this) + ", username: " + username + ", userState: " + userStatus);
            }
        };

        // These fields are assigned after the listener object is built; this order works because
        // the listener is only registered later, in connect.
        mContext = context;
        mDevice = device;
        this.deviceHub = deviceHub;
        // Main-looper handler that runs the connect timeout.
        mMainHandler = new Handler(Looper.getMainLooper());
        // The dispatcher keeps this instance, so a command can reach realExecute through
        // dispatcher.getDeviceMaster().
        miHealthDispatcher=new iHealthDispatcher(this);
        // Each runnable's exception is caught inside the consumer, so one failing task does not
        // end the subscription and later tasks still run.
        Disposable subscribe = taskSubject.observeOn(taskScheduler).doOnError(e1 -> LogUtils.e(e1)).subscribe(tRunnable -> {
            try {
                tRunnable.run();
            } catch (Exception e1) {
                LogUtils.e(e1);
            }
        }, e1 -> LogUtils.e(e1));
        disposables.add(subscribe);
        // destroy unregisters this only if the EventBus still has it registered.
        EventBusHelper.register(this);
    }
    /**
     * 获取电量，取 batteryInfo 中的值
     *
     * @return 电量值
     */
    private int getCurrentBatteryLevel() {
        // The cast unboxes the stored Object, so the value under "battery" must be an Integer; for
        // example, a Long throws ClassCastException.
        if (null != batteryInfo && batteryInfo.containsKey("battery")) {
            return (int) batteryInfo.get("battery");
        }
        return -1;
    }

    private void realDisconnect() {
        mDeviceControl.disconnect();
    }

    /**
     * Cancels any previous timer first. A period of zero or less leaves no timer. Otherwise
     * startWith(0) emits at once and interval emits every period ms; for example, a period of 1000
     * gives ticks at 0, 1000 and 2000 ms. Work is subscribed on the io scheduler and observed on
     * the main thread.
     */
    private void startBatteryTimer(long period) {
        stopBatteryTimer();

        if (period <= 0) {
            return;
        }
        batteryDisposable = Observable.interval(period, TimeUnit.MILLISECONDS).startWith(0L).flatMap(new Function<Long, ObservableSource<?>>() {
            @Override
            public ObservableSource<Object> apply(Long aLong) throws Exception {
                return Observer::onComplete;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Can be called repeatedly; the reference is cleared whether or not a timer was active.
     */
    private void stopBatteryTimer() {
        if (batteryDisposable != null && !batteryDisposable.isDisposed()) {
            batteryDisposable.dispose();
        }
        batteryDisposable = null;
    }

    @Override
    protected void addToDeviceTable(Device device, BleConnectOptions options) {
        if (options.isAutoConnect()) {
            mConnectionManager.add(device, options);
        }
    }

    @Override
    public void connect(BleConnectOptions options, BluetoothConnectListener listener) {
        this.options = options;
        this.listener = listener;
        mClientCallbackId = DeviceRegistry.getInstance().registerClientCallback(miHealthDevicesCallback);

        onStart(mDevice.getId());
        onConnecting(mDevice.getId());
        if (mConnectRunnable != null) {
            mMainHandler.removeCallbacks(mConnectRunnable);
        }
        mConnectRunnable = new Runnable() {
            @Override
            public void run() {
                DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
                onError(mDevice.getId(), 3105, "connect timeout");
                isForce = false;
            }
        };
        mMainHandler.postDelayed(mConnectRunnable, options.getConnectTimeout());
        // The MAC is passed with colons stripped; for example, "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF".
        DeviceRegistry.getInstance().connectDevice("",getDeviceMac(mDevice.getId()), DeviceInfoUtils.getModel(mDevice).toString());
    }

    @Override
    public void destroy() {
        deviceReady = false;
        if (mConnectStatus != BluetoothProfile.STATE_DISCONNECTED) {
            DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
        }
        // Setting the disconnecting status makes all three disconnect methods return early after
        // destroy.
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
        miHealthDispatcher.clear();
        if (taskSubject != null) {
            // Completing the subject ends the task subscription before the composite is disposed
            // and the scheduler is shut down.
            taskSubject.onComplete();
            taskSubject = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        taskScheduler.shutdown();
        deviceHub.removeFromMap(mDevice);
        stopBatteryTimer();
        unregisterDataReceiver();
        unregisterSampleDataReceiver();
        miHealthDispatcher.destroy();
        mMainHandler.removeCallbacks(mConnectRunnable);
        if (EventBusHelper.getDefault().isRegistered(this)) {
            EventBusHelper.unregister(this);
        }
    }

    @Override
    public void disconnect() {
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED && !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
            return;
        }
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
            return;
        }

        if (mDevice == null || !StringUtils.isNotBlank(mDevice.getId())) {
        } else if (mDeviceControl != null) {
            isForce = true;
            mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
            mDeviceControl.disconnect();
        }
    }

    @Override
    public void disconnectQuietly() {
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED && !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
            return;
        }
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
            return;
        }

        if (mDevice == null || !StringUtils.isNotBlank(mDevice.getId())) {
        } else if (mDeviceControl != null) {
            isForce = false;
            mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
            mDeviceControl.disconnect();
            DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
        }
    }

    /**
     * Fails the dispatcher's current command with the given code; with no current command, the
     * error is dropped.
     */
    protected void onError( int code, String msg) {
        if (miHealthDispatcher.getCurrentCommand() != null) {
            miHealthDispatcher.getCurrentCommand().onError(code, msg);
        }
    }

    @Override
    public void disconnect(BluetoothConnectListener clientCallback) {
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTED && !BluetoothUtils.isDeviceConnected(mContext, mDevice.getId())) {
            return;
        }
        if (mConnectStatus == BluetoothProfile.STATE_DISCONNECTING) {
            return;
        }

        if (mDevice == null || !StringUtils.isNotBlank(mDevice.getId())) {
        } else if (mDeviceControl != null) {
            isForce = true;
            mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
            mDeviceControl.disconnect();
            DeviceRegistry.getInstance().unRegisterClientCallback(mClientCallbackId);
        }
    }

    @Override
    public void onError(String deviceName, int errorCode, String message) {
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        super.onError(deviceName, errorCode, message);
    }

    /**
     * The dispatcher is attached before queuing, because the command later calls dispatcher.finish
     * and getDeviceMaster through it.
     */
    public void execute(iHealthCommand command) {
        command.setDispatcher(miHealthDispatcher);
        miHealthDispatcher.enqueue(command);
    }

    public void realExecute(iHealthCommandRequest r) {

    }

    /**
     * Builds a request that carries only the command type and timeout.
     */
    protected iHealthCommandRequest getCommandRequest(int type, int timeout) {
        return new iHealthCommandRequest.Builder().setTimeout(timeout).setType(type).build();
    }

    @Override
    public int getConnectStatus() {
        return mConnectStatus;
    }

    protected String getDeviceMac(String id) {
        return id.replace(":", "");
    }

    @Override
    public boolean isConnected() {
        return this.mConnectStatus == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return this.mConnectStatus == BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * A null ret is allowed.
     */
    protected void onComplete(Map<String, Object> ret) {
        if (miHealthDispatcher.getCurrentCommand() != null) {
            miHealthDispatcher.getCurrentCommand().onComplete(ret);
        }
    }

    @Override
    public void onConnected(String deviceName) {
        mConnectStatus = BluetoothProfile.STATE_CONNECTED;

        // 获取扫描到的设备的name和rssi
        Device updateDevice = ScanHub.getInstance().lookup(deviceName);
        if (updateDevice != null) {
            updateNameAndRSSI(updateDevice);
        }

        //  发送回调
        LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", BluetoothConnectListener#onConnected(" + deviceName + ")");
        if (listener != null) {
            listener.onConnected(mDevice);
        }


        mMainHandler.removeCallbacks(mConnectRunnable);

        if (listener != null) {
            listener.onServiceReady(mDevice);
        }
    }

    @Override
    public void onConnecting(String deviceName) {
        mConnectStatus = BluetoothProfile.STATE_CONNECTING;
        LogUtils.i(LogCommon.getPrefix(mDevice, this) + ", BluetoothConnectListener#onConnecting(" + deviceName + ")");
        if (listener != null) {
            listener.onConnecting(mDevice);
        }
    }

    /**
     * Empty hook that receives each registry notification; subclasses can override it to parse
     * device messages.
     */
    protected void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }

    @Override
    public void onDisConnecting(String mac, boolean isForce) {
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTING;
        super.onDisConnecting(mac, isForce);
    }

    @Override
    public void onDisconnected(String deviceName, boolean isForce) {
        // Fails any command in progress first, so the dispatcher is not left waiting for that
        // command's timeout.
        onError(3106, "device disconnected");
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
        super.onDisconnected(deviceName, isForce);
    }

    @Override
    public void onStart(String deviceName) {
        if (listener != null) {
            listener.onStart(mDevice);
        }
    }

    @Override
    protected void removeFromDeviceTable(Device device) {
        mConnectionManager.remove(device);
    }

    public void sendiHealthScaleCommand(VViHealthCmdInstance deviceCmdInstance){
    }
}
