package app.callback2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Unlike the device and session dispatchers, nothing is posted to the main thread here. Listeners
 * run synchronously on whichever thread calls these methods.
 */
public class GattEventDispatcher {
    /**
     * Notify all listeners that a characteristic was read from device
     *
     * @param gatt {@link BluetoothGatt} of the device.
     * @param characteristic See {@link BluetoothGattCharacteristic}.
     * @param status The status of the operation.
     */
    public static void dispatchCharacteristicRead(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
        // The loop walks a snapshot, so a listener may unregister during its callback.
        for (GattListener listener : ListenerRegistry.getInstance().getGattListeners()) {
            // status is passed on unchanged; BluetoothGatt.GATT_SUCCESS (0) marks a successful
            // read.
            listener.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    /**
     * Notify all listeners that a characteristic changed from device
     *
     * @param gatt {@link BluetoothGatt} of the device.
     * @param characteristic See {@link BluetoothGattCharacteristic}.
     */
    public static void dispatchCharacteristicChanged(BluetoothGatt gatt,
                                                     BluetoothGattCharacteristic characteristic) {
        for (GattListener listener : ListenerRegistry.getInstance().getGattListeners()) {
            listener.onCharacteristicChanged(gatt, characteristic);
        }
    }

    public interface GattListener {
        void onCharacteristicRead(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicChanged(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic);
    }
}
