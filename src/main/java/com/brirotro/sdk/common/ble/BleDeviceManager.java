/*
 * A single process-wide instance keeps one BleConnectMaster per device address and passes each
 * connection or GATT call to it. init has to run before the first master is made, because every
 * new master gets the stored context, and a master made earlier gets null. Calls that act on the
 * device (connect, the disconnect that takes a listener, and the read, write, notify, indicate,
 * RSSI, MTU and priority requests) make the master on first use through getConnectMaster. Status
 * queries and the other disconnects only look the master up, so an unknown address gets a default
 * answer. remove and destroy drop masters and call onDestroy on each.
 */
package com.brirotro.sdk.common.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectMaster;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.request.CharacterRead;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.ConnectionPriorityRequest;
import com.brirotro.sdk.common.ble.connect.request.IndicateRequest;
import com.brirotro.sdk.common.ble.connect.request.MtuRequest;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.ble.connect.request.ReadRemoteRssi;

import android.bluetooth.BluetoothProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one BleConnectMaster per device address and runs the GATT operations on it.
 */
public class BleDeviceManager {

    private static final BleDeviceManager INSTANCE = new BleDeviceManager();

    /**
     * The application context is kept rather than the caller's, so a long-lived singleton does not
     * hold on to an Activity.
     */
    private Context mContext;
    /**
     * Reads through peek go straight to the concurrent map. Creation goes through the synchronized
     * getConnectMaster, so two threads cannot each make a master for the same address.
     */
    private final Map<String, BleConnectMaster> masters = new ConcurrentHashMap<>();

    private BleDeviceManager() {
    }

    public static BleDeviceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The connection of this address, made on first use.
     */
    public synchronized BleConnectMaster getConnectMaster(String mac) {
        // The get and put run under the instance lock as one step. Without it, two callers could
        // both see null, and one master would be overwritten while a caller still uses it.
        BleConnectMaster master = masters.get(mac);
        if (master == null) {
            master = new BleConnectMaster(mContext, mac);
            masters.put(mac, master);
        }
        return master;
    }

    /**
     * The null check is needed because ConcurrentHashMap.get(null) throws NullPointerException.
     * With it, the queries below return their default for a null address.
     */
    private BleConnectMaster peek(String mac) {
        return mac == null ? null : masters.get(mac);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectListener listener) {
        getConnectMaster(mac).connect(options, listener);
    }

    /**
     * This goes through peek, so it never makes a master for an address that has none. The
     * overload below does make one.
     */
    public void disconnect(String mac) {
        BleConnectMaster master = peek(mac);
        if (master != null) {
            master.disconnect();
        }
    }

    public void disconnect(String mac, BleConnectListener listener) {
        getConnectMaster(mac).disconnect(listener);
    }

    public void disconnectQuietly(String mac) {
        BleConnectMaster master = peek(mac);
        if (master != null) {
            master.disconnectQuietly();
        }
    }

    public boolean isConnected(String mac) {
        BleConnectMaster master = peek(mac);
        return master != null && master.isConnected();
    }

    public boolean isConnecting(String mac) {
        BleConnectMaster master = peek(mac);
        return master != null && master.isConnecting();
    }

    public boolean isDisconnecting(String mac) {
        BleConnectMaster master = peek(mac);
        return master != null && master.isDisconnecting();
    }

    /**
     * An address with no master counts as STATE_DISCONNECTED, not as an error.
     */
    public int getConnectStatus(String mac) {
        BleConnectMaster master = peek(mac);
        return master == null ? BluetoothProfile.STATE_DISCONNECTED : master.getConnectStatus();
    }

    public BluetoothGatt getBluetoothGatt(String mac) {
        BleConnectMaster master = peek(mac);
        return master == null ? null : master.getBluetoothGatt();
    }

    /**
     * This and the requests below make a master for an address never connected. How such a master
     * handles the request is left to BleConnectMaster.
     */
    public void readCharacter(String mac, UUID service, UUID character, CharacterRead.CharacterReadListener listener, boolean loggable) {
        getConnectMaster(mac).readCharacteristic(service, character, listener, loggable);
    }

    public void writeCharacter(String mac, UUID service, UUID character, byte[] value, CharacterWrite.CharacterWriteListener listener, boolean loggable) {
        getConnectMaster(mac).writeCharacteristic(service, character, value, listener, loggable);
    }

    public void notify(String mac, UUID service, UUID character, boolean enable, NotifyRequest.NotifyChangeListener listener, boolean loggable) {
        getConnectMaster(mac).setCharacteristicNotification(service, character, enable, listener, loggable);
    }

    public void indicate(String mac, UUID service, UUID character, boolean enable, IndicateRequest.IndicateListener listener, boolean loggable) {
        getConnectMaster(mac).setCharacteristicIndication(service, character, enable, listener, loggable);
    }

    public void readRemoteRssi(String mac, ReadRemoteRssi.ReadRssiListener listener, boolean loggable) {
        getConnectMaster(mac).readRemoteRssi(listener, loggable);
    }

    public void requestMtu(String mac, int mtu, MtuRequest.MtuListener listener, boolean loggable) {
        getConnectMaster(mac).requestMtu(mtu, listener, loggable);
    }

    public void requestConnectionPriority(String mac, int priority, ConnectionPriorityRequest.ConnectionPriorityListener listener, boolean loggable) {
        getConnectMaster(mac).requestConnectionPriority(priority, listener, loggable);
    }

    /**
     * Ends the connection of this address and forgets it.
     */
    public void remove(String mac) {
        // The entry is taken out of the map before onDestroy runs, so a later getConnectMaster for
        // this address makes a fresh master instead of getting the destroyed one.
        BleConnectMaster master = masters.remove(mac);
        if (master != null) {
            master.onDestroy();
        }
    }

    public void destroy() {
        // Removing while walking keySet is allowed here: iterators of ConcurrentHashMap are weakly
        // consistent and do not throw ConcurrentModificationException.
        for (String mac : masters.keySet()) {
            remove(mac);
        }
    }
}
