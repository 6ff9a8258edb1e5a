/*
 * Holds the service and characteristic table of one connected device. The table is rebuilt from
 * the GATT when service discovery reports completion, and only then is the outer listener called.
 * setBluetoothGatt must come before onComplete. Otherwise refresh finds no GATT and empties the
 * table, and an older profile object stays in place. getCharacter looks in the table first and
 * falls back to the live GATT. clear empties the table, the profile and the GATT reference
 * together.
 */
package com.brirotro.sdk.common.ble.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.brirotro.sdk.common.ble.connect.request.DiscoverService;
import com.brirotro.sdk.common.ble.model.BleGattProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the profile of one connected device. It is the listener of the discovery request: on
 * completion it takes the services from the GATT and then tells the connection's listener.
 */
public class BleGattProfileManager implements DiscoverService.DiscoverServiceListener {

    private final String mac;
    private final DiscoverService.DiscoverServiceListener listener;
    private BluetoothGatt bluetoothGatt;
    /**
     * volatile lets getBleGattProfile read it without the lock and still see the value the last
     * refresh or clear wrote.
     */
    private volatile BleGattProfile profile;
    /**
     * Maps service UUID to a map from characteristic UUID to characteristic. All access holds the
     * instance lock.
     */
    private final Map<UUID, Map<UUID, BluetoothGattCharacteristic>> deviceProfile = new HashMap<>();

    public BleGattProfileManager(String mac, DiscoverService.DiscoverServiceListener listener) {
        this.mac = mac;
        this.listener = listener;
    }

    public void setBluetoothGatt(BluetoothGatt gatt) {
        this.bluetoothGatt = gatt;
    }

    public BleGattProfile getBleGattProfile() {
        return profile;
    }

    public synchronized Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getDeviceProfile() {
        // Only the outer map is copied. The inner per-service maps are the same objects as the
        // table's.
        return new HashMap<>(deviceProfile);
    }

    /**
     * Returns null when neither the table nor the live GATT has the service and characteristic.
     */
    public synchronized BluetoothGattCharacteristic getCharacter(UUID service, UUID character) {
        Map<UUID, BluetoothGattCharacteristic> characters = deviceProfile.get(service);
        if (characters != null && characters.get(character) != null) {
            return characters.get(character);
        }
        // Fall back to the live GATT, e.g. for a read right after discovery.
        if (bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(service);
            if (gattService != null) {
                return gattService.getCharacteristic(character);
            }
        }
        return null;
    }

    public synchronized void clear() {
        deviceProfile.clear();
        profile = null;
        bluetoothGatt = null;
    }

    /**
     * The table is cleared before the GATT check, so stale entries never survive a refresh, even
     * when no GATT is set.
     */
    private synchronized void refresh() {
        deviceProfile.clear();
        if (bluetoothGatt == null) {
            return;
        }
        profile = new BleGattProfile(bluetoothGatt.getServices());
        // If a device lists the same service UUID twice, or the same characteristic UUID twice in
        // one service, the later one replaces the earlier in the table.
        for (BluetoothGattService service : bluetoothGatt.getServices()) {
            Map<UUID, BluetoothGattCharacteristic> characters = new HashMap<>();
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                characters.put(c.getUuid(), c);
            }
            deviceProfile.put(service.getUuid(), characters);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onComplete() {
        // The table is rebuilt before the listener is told, so a listener reading characteristics
        // in onComplete finds them.
        refresh();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
