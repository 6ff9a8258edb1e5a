package com.brirotro.sdk.common.ble.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The services and characteristics a device offered at discovery.
 */
public class BleGattProfile {

    private final Map<UUID, Map<UUID, BluetoothGattCharacteristic>> services = new LinkedHashMap<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }
        for (BluetoothGattService service : gattServices) {
            Map<UUID, BluetoothGattCharacteristic> characters = new LinkedHashMap<>();
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                characters.put(c.getUuid(), c);
            }
            services.put(service.getUuid(), characters);
        }
    }

    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> getServices() {
        return Collections.unmodifiableMap(services);
    }

    public boolean containsService(UUID service) {
        return services.containsKey(service);
    }

    public boolean containsCharacter(UUID service, UUID character) {
        Map<UUID, BluetoothGattCharacteristic> characters = services.get(service);
        return characters != null && characters.containsKey(character);
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services.keySet();
    }
}
