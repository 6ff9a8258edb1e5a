/*
 * A singleton facade: connection, scan and GATT calls are handed on to BleDeviceManager and
 * BleScanManager, keyed by MAC address. init must run first; it stores the context, registers
 * receivers for adapter state and bond/pairing broadcasts, and subscribes to the event bus. Bus
 * events then fan out: a BluetoothStateEvent goes to every state listener, and a
 * CharacteristicChangedEvent goes to the one receiver registered for that device's address.
 * destroy undoes init, after which init can run again.
 */
package com.brirotro.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.IntentFilter;

import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.BleRuntimeChecker;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.BluetoothStateEvent;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.receiver.BluetoothStateReceiver;
import com.brirotro.sdk.common.ble.connect.receiver.BondStateReceiver;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;
import com.brirotro.sdk.common.ble.listener.BluetoothStateListener;
import com.brirotro.sdk.common.ble.scan.BleScanListener;
import com.brirotro.sdk.common.ble.scan.BleScanManager;
import com.brirotro.sdk.common.ble.scan.ScanOptions;
import com.brirotro.sdk.common.ble.utils.BluetoothUtils;
import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.EventBusHelper;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's BLE facade: Bluetooth on/off, scans, connections by address and their GATT
 * operations, and the data listener of each connected device.
 */
public class BleManager {

    /**
     * Receives the notifications of one device.
     */
    public interface DataReceiver {
        /**
         * Called from onCharacteristicChangedEvent for the address it was registered under.
         */
        void onDataReceive(CharacteristicChangedEvent event);
    }

    private static final BleManager INSTANCE = new BleManager();

    private Context mContext;
    private BluetoothStateReceiver stateReceiver;
    private BondStateReceiver bondReceiver;
    /**
     * One receiver per MAC string; registering again replaces the earlier one.
     */
    private final Map<String, DataReceiver> dataReceivers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being delivered; the
     * set ignores duplicates.
     */
    private final Set<BluetoothStateListener> stateListeners = new CopyOnWriteArraySet<>();

    private BleManager() {
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A second init is a no-op; destroy sets mContext to null so init can run again.
        if (mContext != null) {
            return;
        }
        // Keeps the application context so registered receivers outlive no Activity.
        mContext = context.getApplicationContext();
        BleDeviceManager.getInstance().init(mContext);
        stateReceiver = new BluetoothStateReceiver();
        mContext.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        bondReceiver = new BondStateReceiver();
        IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing requests go to the same receiver as bond-state changes.
        bondFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mContext.registerReceiver(bondReceiver, bondFilter);
        // Needed for the @Subscribe methods below to receive events.
        EventBusHelper.register(this);
    }

    // ---- Bluetooth ----

    public int checkBle() {
        // Passes mContext as it is, which is null before init.
        return BleRuntimeChecker.checkBleRuntime(mContext);
    }

    public void enableBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Acts only when the adapter exists and is not already on.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public void disableBle() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Acts only when the adapter exists and is on.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    public void registStateListener(BluetoothStateListener listener) {
        // null listeners are ignored.
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void unregistStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    @Subscribe
    public void onBluetoothStateEvent(BluetoothStateEvent event) {
        for (BluetoothStateListener listener : stateListeners) {
            // Each listener gets the event's state unchanged.
            listener.onBluetoothStateChanged(event.state);
        }
    }

    // ---- scan ----

    public void startScan(ScanOptions options, BleScanListener listener) {
        // Uses the context stored by init.
        BleScanManager.getInstance(mContext).startScan(options, listener);
    }

    public void stopScan(BleScanListener listener) {
        BleScanManager.getInstance(mContext).stopScanning(listener);
    }

    // ---- connection ----

    public void connect(String mac, BleConnectOptions options, BleConnectListener listener) {
        BleDeviceManager.getInstance().connect(mac, options, listener);
    }

    public void disconnect(String mac) {
        BleDeviceManager.getInstance().disconnect(mac);
    }

    public void disconnect(String mac, BleConnectListener listener) {
        BleDeviceManager.getInstance().disconnect(mac, listener);
    }

    public void disconnectQuietly(String mac) {
        BleDeviceManager.getInstance().disconnectQuietly(mac);
    }

    /**
     * Connected by the SDK's own link, or by a vendor SDK that holds its own link to its devices
     * (the iHealth masters' commands ask here): the system then reports the GATT connection.
     */
    public boolean isConnected(String mac) {
        // The system check needs a context, so before init only the SDK's own link counts.
        return BleDeviceManager.getInstance().isConnected(mac)
                || (mContext != null && BluetoothUtils.isDeviceConnected(mContext, mac));
    }

    public boolean isConnecting(String mac) {
        return BleDeviceManager.getInstance().isConnecting(mac);
    }

    public boolean isDisconnecting(String mac) {
        return BleDeviceManager.getInstance().isDisconnecting(mac);
    }

    public int getConnectStatus(String mac) {
        return BleDeviceManager.getInstance().getConnectStatus(mac);
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        return BleDeviceManager.getInstance().getBluetoothGatt(mac);
    }

    // ---- GATT operations ----

    public void readCharacter(String mac, UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable) {
        BleDeviceManager.getInstance().readCharacter(mac, service, character, listener, loggable);
    }

    public void writeCharacter(String mac, UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean loggable) {
        BleDeviceManager.getInstance().writeCharacter(mac, service, character, value, listener, loggable);
    }

    public void enableNotification(String mac, UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        // Notifications are turned on and off by the same notify call, with the flag true or
        // false.
        BleDeviceManager.getInstance().notify(mac, service, character, true, listener, loggable);
    }

    public void disableNotification(String mac, UUID service, UUID character, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        BleDeviceManager.getInstance().notify(mac, service, character, false, listener, loggable);
    }

    public void enableIndication(String mac, UUID service, UUID character, IndicateRequest.IndicateListener listener, boolean loggable) {
        BleDeviceManager.getInstance().indicate(mac, service, character, true, listener, loggable);
    }

    public void readRemoteRssi(String mac, ReadRemoteRssi.ReadRssiListener listener, boolean loggable) {
        BleDeviceManager.getInstance().readRemoteRssi(mac, listener, loggable);
    }

    public void requestMtu(String mac, int mtu, MtuRequest.MtuListener listener, boolean loggable) {
        BleDeviceManager.getInstance().requestMtu(mac, mtu, listener, loggable);
    }

    public void requestConnectionPriority(String mac, int priority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable) {
        BleDeviceManager.getInstance().requestConnectionPriority(mac, priority, listener, loggable);
    }

    // ---- data ----

    public void registDataListener(String mac, DataReceiver receiver) {
        // The key must equal the address string the events carry, since lookup is by exact string
        // match.
        dataReceivers.put(mac, receiver);
    }

    public void unregistDataListener(String mac) {
        dataReceivers.remove(mac);
    }

    @Subscribe
    public void onCharacteristicChangedEvent(CharacteristicChangedEvent event) {
        // Events without a device are dropped.
        if (event.device == null) {
            return;
        }
        DataReceiver receiver = dataReceivers.get(event.device.getAddress());
        // A notification from a device with no registered receiver is dropped.
        if (receiver != null) {
            receiver.onDataReceive(event);
        }
    }

    public synchronized void destroy() {
        // Connections are torn down before listeners are cleared.
        BleDeviceManager.getInstance().destroy();
        dataReceivers.clear();
        stateListeners.clear();
        // Receivers and the bus subscription are undone only if init ran, since only init
        // registers them.
        if (mContext != null) {
            mContext.unregisterReceiver(stateReceiver);
            mContext.unregisterReceiver(bondReceiver);
            EventBusHelper.unregister(this);
            mContext = null;
        }
    }
}
