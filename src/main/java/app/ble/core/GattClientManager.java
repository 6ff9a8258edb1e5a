/*
 * Keeps one process-wide registry of BLE client objects, keyed by upper-cased broadcast id, and
 * exposes connect, lookup, state and teardown over it. Callers must call init before connect: init
 * creates the map and starts a background HandlerThread, and connect writes to the map without a
 * null check. connect creates and registers a client, getClient and getConnectionState read it,
 * and disconnect, disconnectAll and clearClients remove entries. Removal differs: disconnect and
 * disconnectAll close each removed client, while clearClients only empties the map.
 */
package app.ble.core;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
import app.ble.address.AddressUtil;
import app.ble.base.BaseManager;
import app.ble.base.LogLevel;
import app.ble.util.BleAction;
import app.ble.util.BleDevice;
import app.ble.util.ConnectionOptions;
import app.ble.util.GattState;

public final class GattClientManager extends BaseManager {
    private Context context;
    private HandlerThread handlerThread;
    private static GattClientManager instance;

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized GattClientManager getInstance() {
        if (instance == null) {
            instance = new GattClientManager();
        }
        return instance;
    }

    /**
     * Returns null, without creating a client, when the device is null, has an empty broadcast id,
     * or already has an entry under the same id. Otherwise it builds the client, stores it, then
     * applies the options.
     */
    public BleDevice connect(BleDeviceInfo dev, BleAction listener, ConnectionOptions options) {
        if (dev == null) {
            return null;
        }
        if(TextUtils.isEmpty(dev.getBroadcastId())){
            postLog(buildErrorLog("failed to create connection with device="+dev.getBroadcastId(),1));
            return null;
        }
        // isConnected only checks for a map entry, so any registered client blocks a second
        // connect, whatever its link state.
        if (isConnected(dev.getBroadcastId())) {
            String msg = "no permission to connect again\uff0cforDevice=" + dev.getBroadcastId()+";protocol="+dev.getExtraInfo();
            postLog(buildLog(dev.getMacAddress(), msg, LogLevel.Warning_Message, null, true));
            return null;
        }
        BleDevice client = new BleDevice(context, dev, listener);
        // The key is upper-cased so lookups are case-insensitive, e.g. id "a1b2" is stored as
        // "A1B2" and isConnected("a1b2") finds it.
        clients.put(dev.getBroadcastId().toUpperCase(), client);
        client.setConnectionOptions(options);
        return client;
    }

    public BleDevice getClient(String address) {
        String addr = AddressUtil.normalize(address);
        if (addr == null) {
            return null;
        }
        if (clients == null || clients.size() == 0) {
            return null;
        }
        // The normalized address has its colons stripped and is upper-cased to match the stored
        // key form, e.g. "aa:bb" becomes "AABB".
        String key = addr.replace(":", "").toUpperCase();
        return clients.get(key);
    }

    private ConcurrentSkipListMap<String, BleDevice> clients;

    public ConcurrentSkipListMap<String, BleDevice> getClients() {
        return clients;
    }

    public void init(Context aContext) {
        this.context = aContext;
        clients = new ConcurrentSkipListMap<>();
        // Started here and only exposed through getHandlerThread; calling init again replaces both
        // the map and the thread.
        this.handlerThread = new HandlerThread("DataSyncHandler");
        handlerThread.start();
    }

    public boolean isConnected(String broadcastID) {
        if (clients == null || clients.size() == 0 || TextUtils.isEmpty(broadcastID)) {
            return false;
        }
        String key = broadcastID.toUpperCase();
        return clients.containsKey(key);
    }

    public void disconnect(String address) {
        if (clients == null || clients.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        String addr = AddressUtil.normalize(address);
        if (addr == null) {
            return;
        }
        // Colons are stripped, but the key is looked up without changing its case.
        String key = addr.replace(":", "");
        BleDevice dev = clients.remove(key);
        if (dev != null) {
            postLog(buildLog(null,"remove gatt client="+key,LogLevel.Warning_Message,null,true));
            dev.close();
        }
    }

    /**
     * A missing client or a null GATT state both give Unknown; otherwise the state code is mapped
     * through ConnectState.fromCode.
     */
    public ConnectState getConnectionState(String broadcastID) {
        BleDevice dev = getClient(broadcastID);
        if (dev != null) {
            GattState gattState = dev.getGattState();
            if (gattState != null) {
                return ConnectState.fromCode(gattState.getCode());
            }
            return ConnectState.Unknown;
        }
        return ConnectState.Unknown;
    }

    public void disconnectAll() {
        try {
            if (clients == null || clients.isEmpty()) {
                return;
            }
            // Each client is logged and closed before the map is cleared; an exception stops the
            // loop and is only printed, so the remaining entries stay in the map.
            for (Map.Entry<String, BleDevice> item : clients.entrySet()) {
                BleDevice client = item.getValue();
                if (client != null) {
                    postLog(buildLog(client.getAddress(), "remove all gatt client,item="+client.getDescription(), LogLevel.Warning_Message, null, true));
                    client.close();
                }
            }
            clients.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the map without closing any client.
     */
    public void clearClients() {
        try {
            if (clients != null) {
                postLog(buildLog(null, "clear gatt client,count="+clients.size() + "{" + clients.keySet() + "}", LogLevel.Warning_Message, null, true));
                clients.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
