/*
 * Holds one DeviceMaster per Device and routes each public BLE call to the right master, or to
 * BleManager, ScanHub, ConnectionManager or OTAManager. A single instance is made through a holder
 * class, and init must run before anything that needs the context, the connection manager or the
 * OTA manager. Masters are created on first lookup by getDeviceMaster, according to the device
 * model, and stored in a concurrent map. Every per-device method goes through that lookup, so a
 * query on an unseen device also creates and registers its master. Connects are checked and
 * limited here, then handed to ConnectionManager, and destroy takes the whole structure down in a
 * set order.
 */
package com.brirotro.sdk.base;

import android.content.Context;

import com.brirotro.sdk.Callback;
import com.brirotro.sdk.DataReceiveListener;
import com.brirotro.sdk.DeviceStatusListener;
import com.brirotro.sdk.SampleDataReceiveListener;
import com.brirotro.sdk.VitalClient;
import com.brirotro.sdk.base.O2.DeviceMaster_MightySat;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_BP;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_O2;
import com.brirotro.sdk.base.aoj.DeviceMaster_AOJ_Temp;
import com.brirotro.sdk.base.connect.ConnectionManager;
import com.brirotro.sdk.base.ihealth.hs2s.DeviceMaster_HS2S;
import com.brirotro.sdk.base.spirolink.DeviceMaster_SpiroLink;
import com.brirotro.sdk.ble.BleManager;
import com.brirotro.sdk.ble.BluetoothConnectListener;
import com.brirotro.sdk.ble.BluetoothScanListener;
import com.brirotro.sdk.ble.ota.OTAListener;
import com.brirotro.sdk.ble.ota.OTAManager;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.utils.StringUtils;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.DeviceModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceHub implements BleOperation {

    public static final String TAG = "DeviceHub";

    /**
     * Application context stored by init; it stays null until init runs and is then passed to
     * every master and to OTAManager.
     */
    private Context mContext;
    /**
     * Created in init with this hub as its owner, and also given to each new master through
     * setConnectManager.
     */
    private ConnectionManager mConnectionManager;
    protected OTAManager mOTAManager;
    /**
     * Device-to-master table. Lookups depend on Device's equals and hashCode. Entries are added
     * only by getDeviceMaster and removed by stopWatch, removeFromMap, removeDeviceMaster and
     * destroy.
     */
    private ConcurrentHashMap<Device, DeviceMaster> deviceMasterMap = new ConcurrentHashMap<>();

    /**
     * The holder class is loaded only on the first call, so the instance is built lazily, and the
     * JVM's class initialization guarantees it is built only once even under concurrent calls.
     */
    public static final DeviceHub getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final DeviceHub INSTANCE = new DeviceHub();
    }

    private DeviceHub() {
    }

    /**
     * Must be called before connect, startOTA or any per-device call. Otherwise mConnectionManager
     * and mOTAManager are still null and those calls fail with a NullPointerException.
     */
    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        BleManager.getInstance().init(context);
        // Reconnect listener and strategy are taken from the VitalClient builder, so they must be
        // configured there before init runs.
        VitalClient.Builder builder = VitalClient.getInstance().getBuilder();
        mConnectionManager = new ConnectionManager(context, this);
        mConnectionManager.setConnectResumeListener(builder.listener);
        mConnectionManager.setConnectResumeStrategy(builder.resumeStrategy);
        // Started before mOTAManager is assigned, so the manager is already running while OTA
        // support is still unset.
        mConnectionManager.start();
        mOTAManager = new OTAManager(mContext);
    }


    /**
     * Get the connection manager that created when DeviceHub was initialized
     *
     * @return
     */
    public ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    @Override
    public void connect(final Device device, BleConnectOptions options,
                        final BluetoothConnectListener listener) {
        // call real connect
        realConnect(device, options, listener, false);
    }

    /**
     * Connect triggered internally by the SDK rather than by the caller.
     */
    public void internalConnect(final Device device, BleConnectOptions options,
                                final BluetoothConnectListener listener) {
        // call real connect
        realConnect(device, options, listener, true);
    }

    /**
     * Connect to the ConnectableDevice.
     *
     * @param device  The device to be connected.
     * @param options
     * @param listener
     * @param internal true if the connect is trigger by reconnect, false otherwise
     */
    private void realConnect(final Device device, BleConnectOptions options,
                             final BluetoothConnectListener listener, boolean internal) {
        // A null device or a blank id is a programming error and throws at once, instead of being
        // reported through the listener like the later checks.
        if (device == null || StringUtils.isBlank(device.getId())) {
            throw new RuntimeException(
                    "Device can not be null, or it's id can not be blank");
        } else {
            // Tries to derive the model when none is set. The second check then decides whether
            // that succeeded, so an underivable model reaches the listener as 3106.
            if (device.getModel() == null || device.getModel() == DeviceModel.Unknown) {
                DeviceInfoUtils.initModel(device);
            }
            if (device.getModel() == null || device.getModel() == DeviceModel.Unknown) {
                listener.onError(device, 3106,
                        "device model should not be empty/unknown");
            } else {
                // Make sure there's only one connect process to be running
                if (BleManager.getInstance().isConnecting(device.getId())) {
                    listener.onError(device, 3111,
                            "pre-connect is on connecting");
                } else if (BleManager.getInstance().isDisconnecting(device.getId())) {
                    listener.onError(device, 3112,
                            "pre-connect is on disconnecting");
                } else {
                    // Make sure there's only one BP5 connect process to be running
                    if (device.getModel() == DeviceModel.BP5S
                            && getInstance().isBP5DeviceConnectingExists()) {
                        listener.onError(device, 6001,
                                "BP5 device is connecting");
                        return;
                    }

                    // Make sure there can be only one AOJ device to connect.
                    if ((device.getModel() == DeviceModel.AOJ_BP
                            || device.getModel() == DeviceModel.AOJ_TEMP
                            || device.getModel() == DeviceModel.AOJ_O2)
                            && getInstance().isAOJDeviceExists()) {
                        listener.onError(device, 7001,
                                "Other AOJ devices have already been connected, and only one AOJ device can be connected.");
                        return;
                    }
                    // Options are stored on the device under "options" before the connect, so they
                    // stay attached to it; startWatch stores them the same way.
                    device.putExtraInfo("options", options);
                    mConnectionManager.connect(device, options, listener, internal);
                }
            }
        }
    }

    /**
     * Disconnect all devices, quietly if requested
     */
    @Override
    public void disconnectAll(boolean quietly) {

        // Iterating a ConcurrentHashMap does not throw if entries change meanwhile. Masters stay
        // in the map after disconnecting, so their listeners and state remain registered.
        Iterator<Map.Entry<Device, DeviceMaster>> iterator = deviceMasterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Device, DeviceMaster> entry = iterator.next();
            DeviceMaster dMaster = entry.getValue();
            if (quietly) {
                dMaster.disconnectQuietly();
            } else {
                dMaster.disconnect();
            }
        }
    }

    @Override
    public void disconnectAll() {
        Iterator<Map.Entry<Device, DeviceMaster>> iterator = deviceMasterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Device, DeviceMaster> entry = iterator.next();
            DeviceMaster dMaster = entry.getValue();
            dMaster.disconnect();
        }
    }

    /**
     * Disconnect to the ConnectableDevice.
     *
     * @param device
     */
    @Override
    public void disconnect(final Device device) {
        // getDeviceMaster creates a master when none exists, so this never sees null, but
        // disconnecting an unknown device leaves a new idle master in the map.
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.disconnect();
    }

    @Override
    public void disconnect(Device device, BluetoothConnectListener listener) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.disconnect(listener);
    }

    /**
     * Disconnect to the ConnectableDevice quietly.
     *
     * @param device
     */
    public void disconnectQuietly(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.disconnectQuietly();
    }

    @Override
    public void startOTA(Device device, File file, OTAListener listener) {
        // The three-argument form applies the update at once by passing applyRightNow as true.
        startOTA(device, file, listener, true);
    }

    @Override
    public void startOTA(Device device, File file, OTAListener listener, boolean applyRightNow) {
        mOTAManager.startOTA(device, file, listener, applyRightNow);
    }

    @Override
    public void stopScan(BluetoothScanListener scanListener) {
        ScanHub.getInstance().stopScan(scanListener);
    }

    @Override
    @Deprecated
    public void stopScan() {
        // Passes null as the scan listener, leaving to ScanHub what stopping without a listener
        // means.
        ScanHub.getInstance().stopScan(null);
    }

    @Override
    public void startScan(ScanOptions scanOptions, BluetoothScanListener bluetoothScanListener) {
        ScanHub.getInstance().startScan(scanOptions, bluetoothScanListener);
    }

    @Override
    public void enableNotification(Device device, final Callback callback) {
        DeviceMaster dMaster = getDeviceMaster(device);
        // Adapts the notify listener to the generic Callback. The success flag is not forwarded:
        // onComplete(null) is called in both cases, and failures arrive only through onError.
        dMaster.enableNotification(new NotifyRequest.NotifyChangeListener() {

            @Override
            public void onError(int code, String errorMsg) {
                callback.onError(code, errorMsg);
            }

            @Override
            public void onComplete(boolean success) {
                callback.onComplete(null);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }
        });
    }

    @Override
    public void disableNotification(Device device, Callback callback) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.disableNotification(callback);
    }

    @Override
    public void requestMtu(Device device, final int mtu, final Callback callback, boolean block) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.requestMtu(mtu, callback, block);
    }

    @Override
    public void readRemoteRssi(Device device, final Callback callback, boolean block) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.readRemoteRssi(callback, block);
    }

    @Override
    public void registerDataReceiver(Device device, DataReceiveListener receiveListener) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.registerDataReceiver(receiveListener);
    }

    @Override
    public void unregisterDataReceiver(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.unregisterDataReceiver();
    }

    @Override
    public void registerSampleDataReceiver(Device device,
                                           SampleDataReceiveListener sampleDataReceiveListener) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.registerSampleDataReceiver(sampleDataReceiveListener);
    }

    @Override
    public void unregisterSampleDataReceiver(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.unregisterSampleDataReceiver();
    }

    @Override
    public void registerDeviceStatusListener(Device device,
                                             DeviceStatusListener deviceStatusListener) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.registerDeviceStatusListener(deviceStatusListener);
    }

    @Override
    public void unregisterDeviceStatusListener(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.unregisterDeviceStatusListener();
    }

    @Override
    public void registStateListener(BluetoothStateListener stateListener) {
        BleManager.getInstance().registStateListener(stateListener);
    }

    @Override
    public void unregistStateListener(BluetoothStateListener stateListener) {
        BleManager.getInstance().unregistStateListener(stateListener);
    }

    @Override
    public List<Device> getConnectedDeviceList() {
        // Builds a new list on each call, taken from the map keys whose master reports connected.
        // A device is listed only once a master exists for it.
        List<Device> list = new ArrayList<>();
        Set<Device> set = deviceMasterMap.keySet();
        for (Device device : set) {
            if (isConnected(device)) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public boolean isConnected(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        return dMaster.isConnected();
    }

    /**
     * Counts BP5S masters that are connecting, not ones that are connected; realConnect uses it to
     * refuse a second BP5S connect while one is running.
     */
    public boolean isBP5DeviceConnectingExists() {
        Iterator<Map.Entry<Device, DeviceMaster>> iterator = deviceMasterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Device, DeviceMaster> entry = iterator.next();
            DeviceMaster dMaster = entry.getValue();
            if (dMaster.getDevice().getModel() == DeviceModel.BP5S && dMaster.isConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any AOJ device is connecting or connected
     *
     * @return
     */
    public boolean isAOJDeviceExists() {
        Iterator<Map.Entry<Device, DeviceMaster>> iterator = deviceMasterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Device, DeviceMaster> entry = iterator.next();
            DeviceMaster dMaster = entry.getValue();
            if ((dMaster.getDevice().getModel() == DeviceModel.AOJ_BP
                    || dMaster.getDevice().getModel() == DeviceModel.AOJ_TEMP
                    || dMaster.getDevice().getModel() == DeviceModel.AOJ_O2) && (dMaster.isConnecting() || dMaster.isConnected())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isConnecting(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        return dMaster.isConnecting();
    }

    @Override
    public int getConnectStatus(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        return dMaster.getConnectStatus();
    }

    /**
     * Creates the master if needed and adds the device to its device table. The options go on the
     * device first so they are there when the table entry is made.
     */
    public void startWatch(Device device, BleConnectOptions options) {
        device.putExtraInfo("options", options);
        DeviceMaster dMaster = getDeviceMaster(device);
        dMaster.addToDeviceTable(device, options);
    }

    public void stopWatch(Device device) {
        // The master leaves the map and the device table but is not destroyed or disconnected.
        // Compare removeDeviceMaster, which destroys it.
        DeviceMaster dMaster = deviceMasterMap.remove(device);
        if (dMaster != null) {
            dMaster.removeFromDeviceTable(device);
        }
    }

    /**
     * Affects only ConnectionManager's auto-connection monitoring; the device's master stays in
     * the map.
     */
    public void stopAutoConnectionMonitor(Device device) {
        mConnectionManager.remove(device);
    }

    public void stopAllAutoConnectionMonitor() {
        mConnectionManager.clear();
    }

    public void removeFromMap(Device device) {
        // Drops the master with no cleanup at all: no disconnect, no destroy, no device-table
        // removal.
        deviceMasterMap.remove(device);
    }

    public void removeDeviceMaster(Device device) {
        // Takes the master out of the map before destroying it, so a later getDeviceMaster for the
        // same device builds a fresh one.
        DeviceMaster dMaster = deviceMasterMap.remove(device);
        if (dMaster != null) {
            dMaster.destroy();
        }
    }

    /**
     * Returns the instance stored with the master when one exists, since it may differ from an
     * argument that is only equal to it; otherwise the argument itself comes back unchanged.
     */
    public Device getDevice(Device device) {
        DeviceMaster dMaster = deviceMasterMap.get(device);
        return dMaster != null ? dMaster.getDevice() : device;
    }

    /**
     * Synchronized so that two threads asking for the same new device cannot both build a master
     * and overwrite each other's entry. The map is concurrent, but this get-then-put is not atomic
     * on its own.
     */
    public synchronized DeviceMaster getDeviceMaster(Device device) {
        DeviceMaster dMaster = deviceMasterMap.get(device);
        if (dMaster == null) {
            // Selects the master class by exact model match. Any model not listed, including null
            // or Unknown, falls through to DeviceMaster_ECG.
            if (device.getModel() == DeviceModel.Checkme_O2) {
                dMaster = new DeviceMaster_Checkme_O2(mContext, this, device);
            } else if (device.getModel() == DeviceModel.BP5S) {
                dMaster = new DeviceMaster_BP5S(mContext, this, device);
            } else if (device.getModel() == DeviceModel.BleSig_Glucose) {
                dMaster = new DeviceMaster_BleSigGlucose(mContext, this, device);
            } else if (device.getModel() == DeviceModel.BleSig_BP) {
                dMaster = new DeviceMaster_BleSigBP(mContext, this, device);
            } else if (device.getModel() == DeviceModel.ChoiceMMed_C208S) {
                dMaster = new DeviceMaster_C208S(mContext, this, device);
            } else if (device.getModel() == DeviceModel.AOJ_TEMP) {
                dMaster = new DeviceMaster_AOJ_Temp(mContext, this, device);
            } else if (device.getModel() == DeviceModel.AOJ_O2) {
                dMaster = new DeviceMaster_AOJ_O2(mContext, this, device);
            } else if (device.getModel() == DeviceModel.AOJ_BP) {
                dMaster = new DeviceMaster_AOJ_BP(mContext, this, device);
            } else if (device.getModel() == DeviceModel.SpiroLink) {
                dMaster = new DeviceMaster_SpiroLink(mContext, this, device);
            } else if (device.getModel() == DeviceModel.MightySat) {
                dMaster = new DeviceMaster_MightySat(mContext, this, device);
            } else if (device.getModel() == DeviceModel.HS2S) {
                dMaster = new DeviceMaster_HS2S(mContext, this, device);
            } else {
                dMaster = new DeviceMaster_ECG(mContext, this, device);
            }
            // The connection manager is set on the master before it is published in the map, so
            // other callers never see a master without one.
            dMaster.setConnectManager(mConnectionManager);
            deviceMasterMap.put(device, dMaster);
        }
        return dMaster;
    }

    public void execute(RealCommand command) {
        // Commands are routed by their own device field, and a master is created for it if none
        // exists.
        DeviceMaster dMaster = getDeviceMaster(command.getDevice());
        dMaster.execute(command);
    }

    @Override
    public int checkBle() {
        return BleManager.getInstance().checkBle();
    }

    @Override
    public void enableBle() {
        BleManager.getInstance().enableBle();
    }

    @Override
    public void disableBle() {
        BleManager.getInstance().disableBle();
    }

    @Override
    public boolean isDeviceReady(Device device) {
        // This readiness comes from the master, which may differ from isConnected; both create the
        // master on first call.
        DeviceMaster dMaster = getDeviceMaster(device);
        return dMaster.isDeviceReady();
    }

    @Override
    public long getPatchClock(Device device) {
        DeviceMaster dMaster = getDeviceMaster(device);
        return dMaster.getPatchClock();
    }

    @Override
    public void destroy() {
        // The connection manager stops first, so no monitor brings a master back. Each master is
        // disconnected quietly before it is destroyed, then removed through the iterator.
        // BleManager is shut down only after all masters are gone.
        mConnectionManager.stop();
        // Entries are removed through the iterator, which leaves the map empty when the loop ends.
        Iterator<Map.Entry<Device, DeviceMaster>> iterator = deviceMasterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Device, DeviceMaster> entry = iterator.next();
            DeviceMaster dMaster = entry.getValue();
            dMaster.disconnectQuietly();
            dMaster.destroy();
            iterator.remove();

        }
        // BleManager is global, so after this a new init call is needed before any BLE operation,
        // including scans.
        BleManager.getInstance().destroy();
    }

    public List<Device> getWatchDevices() {
        // The watched list comes from ConnectionManager's cache, not from deviceMasterMap, so it
        // can differ from getConnectedDeviceList.
        return mConnectionManager.getCachedDevices();
    }

    /**
     * Delegates entirely to ConnectionManager, which decides the last device and returns the list
     * passed back to the caller.
     */
    public List<Device> connectLastDevice() {
        return mConnectionManager.connectLastDevice();
    }
}
