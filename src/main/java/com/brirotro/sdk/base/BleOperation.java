/*
 * Collects the SDK's BLE control in one interface: adapter state and its listeners, scanning, the
 * connection life of each Device, GATT requests whose result comes through a Callback, per-device
 * data, sample and status listeners, OTA firmware updates and teardown.
 */
package com.brirotro.sdk.base;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.model.Device;

import java.io.File;
import java.util.List;

/**
 * The BLE operations of the SDK, as VitalClient offers them and DeviceHub carries them out.
 */
public interface BleOperation {

    int checkBle();

    void enableBle();

    void disableBle();

    void registStateListener(BluetoothStateListener listener);

    void unregistStateListener(BluetoothStateListener listener);

    void startScan(ScanOptions scanOptions, BluetoothScanListener bluetoothScanListener);

    void stopScan(BluetoothScanListener bluetoothScanListener);

    /**
     * Stops scanning without naming a listener; the overload that takes the BluetoothScanListener
     * is the one that is not deprecated.
     */
    @Deprecated
    void stopScan();

    void connect(Device device, BleConnectOptions options, BluetoothConnectListener listener);

    void disconnect(Device device);

    void disconnect(Device device, BluetoothConnectListener listener);

    void disconnectAll();

    void disconnectAll(boolean quietly);

    boolean isConnected(Device device);

    boolean isConnecting(Device device);

    boolean isDeviceReady(Device device);

    int getConnectStatus(Device device);

    List<Device> getConnectedDeviceList();

    long getPatchClock(Device device);

    void enableNotification(Device device, Callback callback);

    void disableNotification(Device device, Callback callback);

    /**
     * The loggable flag is passed along with the request, while the MTU or RSSI result arrives
     * through the Callback.
     */
    void requestMtu(Device device, int mtu, Callback callback, boolean loggable);

    void readRemoteRssi(Device device, Callback callback, boolean loggable);

    /**
     * Each unregister call takes only the Device, so removal works per device rather than per
     * listener object, for data, sample data and status alike.
     */
    void registerDataReceiver(Device device, DataReceiveListener receiveListener);

    void unregisterDataReceiver(Device device);

    void registerSampleDataReceiver(Device device, SampleDataReceiveListener sampleDataReceiveListener);

    void unregisterSampleDataReceiver(Device device);

    void registerDeviceStatusListener(Device device, DeviceStatusListener deviceStatusListener);

    void unregisterDeviceStatusListener(Device device);

    void startOTA(Device device, File file, OTAListener listener);

    /**
     * The applyRightNow flag is the only difference from the three-argument startOTA.
     */
    void startOTA(Device device, File file, OTAListener listener, boolean applyRightNow);

    void destroy();
}
