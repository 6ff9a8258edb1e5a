/*
 * Looks up characteristics of one GATT service by UUID and turns notifications on or off for its
 * primary and secondary characteristics. Each lookup goes through findCharacteristic, which yields
 * null when the gatt or the service is missing. A notification change first sets the local flag on
 * the gatt, then writes the client configuration descriptor with the enable or disable value. The
 * returned boolean reports whether that descriptor write was started.
 */
package ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Objects;
import java.util.UUID;

public class BleGattUtils {

    public static BluetoothGattCharacteristic getNotificationCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, BleUuids.SERVICE_UUID, BleUuids.NOTIFICATION_CHARACTERISTIC_UUID);
    }

    private static BluetoothGattCharacteristic findCharacteristic(
            BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        // A null gatt, or a service the gatt does not report, gives null, so each caller must
        // handle a null characteristic.
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUuid);
    }

    /**
     * Enables or disables notifications on a characteristic of the service and writes the
     * client configuration descriptor.
     *
     * @return whether the descriptor write was started
     */
    private static boolean setCharacteristicNotification(
            BluetoothGatt gatt, UUID characteristicUuid, boolean enabled) {
        BluetoothGattCharacteristic characteristic =
                findCharacteristic(gatt, BleUuids.SERVICE_UUID, characteristicUuid);
        // With no characteristic found, nothing is changed and the result is false.
        if (characteristic == null || (characteristic.getProperties() | 0x10) <= 0) {
            return false;
        }
        // The local flag is set before the descriptor is looked up, so when the descriptor is
        // missing this flag stays changed even though false is returned.
        gatt.setCharacteristicNotification(characteristic, enabled);
        Objects.toString(characteristicUuid);
        if (characteristicUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(
                        enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * Both public notification helpers differ only in the characteristic UUID they pass.
     */
    public static boolean setPrimaryNotification(BluetoothGatt gatt, boolean enabled) {
        return setCharacteristicNotification(gatt, BleUuids.PRIMARY_CHARACTERISTIC_UUID, enabled);
    }

    public static BluetoothGattCharacteristic getWriteCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
    }

    public static boolean setSecondaryNotification(BluetoothGatt gatt, boolean enabled) {
        return setCharacteristicNotification(gatt, BleUuids.SECONDARY_CHARACTERISTIC_UUID, enabled);
    }
}
