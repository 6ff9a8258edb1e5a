/*
 * Keeps added devices and their last connection states in concurrent maps; only devices added
 * before startDataReceiving are connected by it, and stopDataReceiving disconnects them and drops
 * the callback. A connection reports ConnectSuccess only after notifications are on for the first
 * notify characteristic of service 0xA500, and ConnectFailure when there is none. Frames arrive
 * through the event bus, are kept only for added devices and are parsed by Packet before reaching
 * the callback; sendSetting writes to the first writable characteristic of that service.
 */
package manager;

import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.BleDeviceInfo;
import app.ble.ConnectState;
import app.ble.DeviceInfoBase;
import app.ble.RecordParser;
import app.ble.SyncState;

import com.brirotro.sdk.common.ble.BleDeviceManager;
import com.brirotro.sdk.common.ble.connect.BleConnectListener;
import com.brirotro.sdk.common.ble.connect.BleConnectOptions;
import com.brirotro.sdk.common.ble.connect.event.CharacteristicChangedEvent;
import com.brirotro.sdk.common.ble.connect.request.CharacterWrite;
import com.brirotro.sdk.common.ble.connect.request.NotifyRequest;
import com.brirotro.sdk.common.utils.EventBusHelper;

import device.bpm.Packet;

import org.greenrobot.eventbus.Subscribe;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the AOJ device SDK's device manager (no registry serves that SDK). It connects the
 * added devices through the SDK's own BLE engine, switches on the notifications of the AOJ
 * service (0xA500), decodes each frame with the project's Packet parser and hands the records to
 * the data callback; settings are encoded by their own classes and written to the service's
 * write characteristic. Only the members the project calls.
 */
public class DeviceManager {

    static final UUID AOJ_SERVICE = UUID.fromString("0000a500-0000-1000-8000-00805f9b34fb");

    private static final DeviceManager INSTANCE = new DeviceManager();

    private final Map<String, BleDeviceInfo> devices = new ConcurrentHashMap<>();
    private final Map<String, ConnectState> states = new ConcurrentHashMap<>();
    private volatile DataCallback callback;
    private volatile SyncState syncState = SyncState.Free;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    public ConnectState getConnectState(String mac) {
        ConnectState state = states.get(mac);
        return state == null ? ConnectState.Unknown : state;
    }

    public void addDevice(BleDeviceInfo info) {
        devices.put(info.getMacAddress(), info);
    }

    public void removeDevice(String mac) {
        devices.remove(mac);
        states.remove(mac);
        BleDeviceManager.getInstance().disconnect(mac);
    }

    public synchronized void startDataReceiving(DataCallback dataCallback) {
        this.callback = dataCallback;
        syncState = SyncState.Syncing;
        EventBusHelper.register(this);
        for (String mac : devices.keySet()) {
            connect(mac);
        }
    }

    public synchronized void stopDataReceiving() {
        syncState = SyncState.Free;
        EventBusHelper.unregister(this);
        for (String mac : devices.keySet()) {
            BleDeviceManager.getInstance().disconnect(mac);
        }
        callback = null;
    }

    private void state(String mac, ConnectState state) {
        states.put(mac, state);
        DataCallback cb = callback;
        if (cb != null) {
            cb.onStateChanged(mac, state);
        }
    }

    private BluetoothGattCharacteristic characteristic(String mac, int property) {
        Map<UUID, BluetoothGattCharacteristic> service = BleDeviceManager.getInstance().getConnectMaster(mac)
                .getDeviceProfile().get(AOJ_SERVICE);
        if (service == null) {
            return null;
        }
        for (BluetoothGattCharacteristic c : service.values()) {
            if ((c.getProperties() & property) != 0) {
                return c;
            }
        }
        return null;
    }

    private void connect(final String mac) {
        BleConnectOptions options = new BleConnectOptions.Builder().build();
        BleDeviceManager.getInstance().connect(mac, options, new BleConnectListener() {
            @Override public void onStart(String m) { }
            @Override public void onConnecting(String m) { state(mac, ConnectState.Connecting); }
            @Override public void onConnected(String m) { state(mac, ConnectState.GattConnected); }

            @Override
            public void onServiceReady(String m) {
                BluetoothGattCharacteristic notify = characteristic(mac, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
                if (notify == null) {
                    state(mac, ConnectState.ConnectFailure);
                    return;
                }
                BleDeviceManager.getInstance().notify(mac, AOJ_SERVICE, notify.getUuid(), true,
                        new NotifyRequest.NotifyChangeListener() {
                            @Override
                            public void onComplete(boolean enabled) {
                                DataCallback cb = callback;
                                if (cb != null) {
                                    cb.onDeviceInfoUpdate(mac, devices.get(mac));
                                }
                                state(mac, ConnectState.ConnectSuccess);
                            }

                            @Override
                            public void onError(int code, String message) {
                                state(mac, ConnectState.ConnectFailure);
                            }
                        }, false);
            }

            @Override public void onDisConnecting(String m, boolean needRetry) { state(mac, ConnectState.RequestDisconnect); }
            @Override public void onDisconnected(String m, boolean needRetry) { state(mac, ConnectState.Disconnect); }
            @Override public void onError(String m, int error, String errMsg) { state(mac, ConnectState.ConnectFailure); }
            @Override public void onRetryConnect(String m, int maxNum, int currentCount, long nextTime) { }
            @Override public void onTryReconnect(String m) { }
            @Override public void onTryScanning(String m) { }
        });
    }

    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        if (event.device == null || !devices.containsKey(event.device.getAddress())) {
            return;
        }
        RecordParser record = new Packet(event.data).getData();
        DataCallback cb = callback;
        if (record != null && cb != null) {
            cb.onDeviceDataUpdate(event.device.getAddress(), record);
        }
    }

    public void sendSetting(final String mac, DeviceInfoBase setting, final SettingCallback settingCallback) {
        BluetoothGattCharacteristic write = characteristic(mac, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        byte[] frame = setting.encode();
        if (write == null || frame == null) {
            settingCallback.onFailure(write == null ? 3206 : 5000);
            return;
        }
        BleDeviceManager.getInstance().writeCharacter(mac, AOJ_SERVICE, write.getUuid(), frame,
                new CharacterWrite.CharacterWriteListener() {
                    @Override
                    public void onComplete(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
                        settingCallback.onSuccess(mac);
                    }

                    @Override
                    public void onError(int code, String message) {
                        settingCallback.onFailure(code);
                    }
                }, false);
    }
}
