/*
 * Abstract base for the client-facing BLE API: init attaches the application context to the
 * DeviceHub singleton, and almost every BleOperation method then forwards to that hub, often
 * logging its arguments on the way. Call init before any other method, because mDeviceHub stays
 * null until then and every forwarding call dereferences it. Scan, connect and connectLastDevice
 * stop early while isLicenseFileExists is false: the first two report error 3401 through their
 * listener, and the last returns null. initApplication is a separate step that hooks the lifecycle
 * tracker into the Application so isForeground has something to answer from.
 */
package com.brirotro.sdk.base;

import android.app.Application;
import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.app.AppLifecycleTracker;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.utils.GSON;

import java.util.List;

public abstract class DefaultVitalBleManager implements BleOperation {
    /**
     * Static, so every instance shares one context; init stores the application context rather
     * than the one passed in, so no Activity is held.
     */
    protected static Context mContext;
    protected DeviceHub mDeviceHub;
    /**
     * Volatile so a value written on one thread is seen by scan and connect calls on another.
     * While false, connectLastDevice, startScan, connect and VitalClient's startWatch do not reach
     * the hub; the other operations are not gated.
     */
    protected volatile boolean isLicenseFileExists = false;

    /**
     * Receives activity lifecycle callbacks only once initApplication is given a non-null
     * Application; isForeground reads its state.
     */
    protected AppLifecycleTracker appLifecycleTracker = new AppLifecycleTracker();

    protected Application application;

    /**
     * A null application is still stored, but no lifecycle callbacks are registered for it.
     */
    protected void initApplication(Application application) {
        this.application = application;
        if (application != null) {
            application.registerActivityLifecycleCallbacks(appLifecycleTracker);
        }
    }

    /**
     * Fails fast on a null context; otherwise the hub would be initialised with no context.
     */
    public void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not be null");
        }
        this.mContext = context.getApplicationContext();
        // Takes the instance from DeviceHub.getInstance(), the same accessor DeviceCommandHelper
        // uses, so both objects drive the same hub.
        this.mDeviceHub = DeviceHub.getInstance();
        mDeviceHub.init(mContext);
    }

    public Context getAppContext() {
        return mContext;
    }

    public boolean isForeground() {
        return appLifecycleTracker.isForeground();
    }

    /**
     * Maps a caller-supplied Device to the hub's own record of it; DeviceCommandHelper calls this
     * before it builds a command.
     */
    public Device getSDKDevice(Device device) {
        return this.mDeviceHub.getDevice(device);
    }

    /**
     * When gated, this returns null rather than an empty list, so callers must check for null
     * before iterating.
     */
    public List<Device> connectLastDevice() {
        LogUtils.i("VitalClient#connectLastDevice()");
        if (!isLicenseFileExists) {
            LogUtils.w("VitalClient#connectLastDevice(), license file not exists");
            return null;
        }

        return mDeviceHub.connectLastDevice();
    }

    @Override
    public void disconnect(Device device) {
        LogUtils.i("VitalClient#disconnect(" + GSON.toJson(device) + ")");
        mDeviceHub.disconnect(device);
    }

    @Override
    public void disconnectAll() {
        mDeviceHub.disconnectAll();
    }

    @Override
    public List<Device> getConnectedDeviceList() {
        return mDeviceHub.getConnectedDeviceList();
    }

    @Override
    public void startScan(ScanOptions scanOptions, BluetoothScanListener bluetoothScanListener) {
        // scanOptions must be non-null: it is read here, before the license check, even when that
        // check rejects the call.
        if (scanOptions.getEnableLog()) {
            LogUtils.i("VitalClient#startScan(" + GSON.toJson(scanOptions) + ")");
        }
        if (!isLicenseFileExists) {
            LogUtils.w("VitalClient#startScan(), license file not exists");
            // The error goes synchronously to the caller's listener and the hub is never reached,
            // so no scan starts.
            bluetoothScanListener.onError(3401, "Please add the license file provided by vivalink to APP assets folder!");
            return;
        }
        mDeviceHub.startScan(scanOptions, bluetoothScanListener);
    }

    @Override
    @Deprecated
    public void stopScan() {
        LogUtils.i("VitalClient#stopScan()");
        mDeviceHub.stopScan();
    }

    @Override
    public void stopScan(BluetoothScanListener bluetoothScanListener) {
        // Logs the listener's identity hash so each stop can be matched in the logs to the start
        // that used the same listener.
        LogUtils.i("VitalClient#stopScan(" + System.identityHashCode(bluetoothScanListener) + ")");
        this.mDeviceHub.stopScan(bluetoothScanListener);
    }

    @Override
    public int getConnectStatus(Device device) {
        return mDeviceHub.getConnectStatus(device);
    }

    @Override
    public boolean isConnected(Device device) {
        return mDeviceHub.isConnected(device);
    }

    @Override
    public boolean isConnecting(Device device) {
        return mDeviceHub.isConnecting(device);
    }

    @Override
    public void connect(Device device, BleConnectOptions bleConnectOptions, BluetoothConnectListener bluetoothConnectListener) {
        // Both arguments are serialised for logging before the license check, so a rejected call
        // is still logged in full.
        LogUtils.i("VitalClient#connect(device = " + GSON.toJson(device) + ", options = " + GSON.toJson(bleConnectOptions) + ")");
        if (!isLicenseFileExists) {
            LogUtils.w("VitalClient#connect(device = " + GSON.toJson(device) + "), license file not exists");
            // The listener gets the device back with the error, so one listener shared by several
            // connects can tell which one failed.
            bluetoothConnectListener.onError(device, 3401, "Please add the license file provided by vivalink to APP assets folder!");
            return;
        }
        mDeviceHub.connect(device, bleConnectOptions, bluetoothConnectListener);
    }

    @Override
    public void disconnect(Device device, BluetoothConnectListener bluetoothConnectListener) {
        // The listener's identity hash is logged so this disconnect can be paired with the
        // matching connect call.
        LogUtils.i("VitalClient#disconnect(" + GSON.toJson(device) + "), " + System.identityHashCode(bluetoothConnectListener));
        mDeviceHub.disconnect(device, bluetoothConnectListener);
    }

    @Override
    public void disconnectAll(boolean autoScan) {
        mDeviceHub.disconnectAll(autoScan);
    }

    //BLE info
    @Override
    public int checkBle() {
        // The hub decides what the code means; this layer only logs it and passes it back
        // unchanged.
        int ret = mDeviceHub.checkBle();
        LogUtils.i("VitalClient#checkBle(): ret = " + ret);
        return ret;
    }

    @Override
    public void destroy() {
        mDeviceHub.destroy();
    }

    @Override
    public void enableBle() {
        mDeviceHub.enableBle();
    }

    @Override
    public void disableBle() {
        mDeviceHub.disableBle();
    }

    @Override
    public void requestMtu(Device device, int mtu, Callback callback, boolean autoConnect) {
        mDeviceHub.requestMtu(device, mtu, callback, autoConnect);
    }

    @Override
    public void readRemoteRssi(Device device, Callback callback, boolean autoConnect) {
        mDeviceHub.readRemoteRssi(device, callback, autoConnect);
    }

    @Override
    public void registStateListener(BluetoothStateListener listener) {
        mDeviceHub.registStateListener(listener);
    }

    @Override
    public void unregistStateListener(BluetoothStateListener listener) {
        mDeviceHub.unregistStateListener(listener);
    }

    @Override
    public void enableNotification(Device device, Callback callback) {
        // Unlike the Gson logging used by disconnect, device.toString() throws on a null device,
        // so device is required here and in the registration methods below.
        LogUtils.i("VitalClient#enableNotification(" + device.toString() + ")");
        mDeviceHub.enableNotification(device, callback);
    }

    @Override
    public void disableNotification(Device device, Callback callback) {
        LogUtils.i("VitalClient#disableNotification(" + device.toString() + ")");
        mDeviceHub.disableNotification(device, callback);
    }

    @Override
    public void registerDataReceiver(Device device, DataReceiveListener dataReceiverListener) {
        // Logged at debug level, unlike the info-level logs of connection calls, so receiver
        // registration is quieter in release logs.
        LogUtils.d("VitalClient#registerDataReceiver(" + device.toString() + ")");
        mDeviceHub.registerDataReceiver(device, dataReceiverListener);
    }

    @Override
    public void unregisterDataReceiver(Device device) {
        LogUtils.d("VitalClient#unregisterDataReceiver(" + device.toString() + ")");
        mDeviceHub.unregisterDataReceiver(device);
    }

    @Override
    public boolean isDeviceReady(Device device) {
        return mDeviceHub.isDeviceReady(device);
    }

    @Override
    public void registerDeviceStatusListener(Device device, DeviceStatusListener deviceStatusListener) {
        LogUtils.d("VitalClient#registerDeviceStatusListener(" + device.toString() + ")");
        mDeviceHub.registerDeviceStatusListener(device, deviceStatusListener);
    }

    @Override
    public void registerSampleDataReceiver(Device device, SampleDataReceiveListener sampleDataReceiverListener) {
        LogUtils.d("VitalClient#registerSampleDataReceiver(" + device.toString() + ")");
        mDeviceHub.registerSampleDataReceiver(device, sampleDataReceiverListener);
    }

    @Override
    public void unregisterSampleDataReceiver(Device device) {
        LogUtils.d("VitalClient#unregisterSampleDataReceiver(" + device.toString() + ")");
        mDeviceHub.unregisterSampleDataReceiver(device);
    }

    @Override
    public void unregisterDeviceStatusListener(Device device) {
        LogUtils.d("VitalClient#unregisterDeviceStatusListener(" + device.toString() + ")");
        mDeviceHub.unregisterDeviceStatusListener(device);
    }

    /**
     * The hub's value is returned unchanged; this layer adds no logging and no license check.
     */
    @Override
    public long getPatchClock(Device device) {
        return mDeviceHub.getPatchClock(device);
    }
}
