package com.brirotro.sdk.common.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

public class BluetoothUtils {

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothDevice getRemoteDevice(String mac) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    /**
     * Whether the adapter knows this address: a device of that address can be reached.
     */
    public static boolean isCached(String mac) {
        return getRemoteDevice(mac) != null;
    }

    private static int getConnectionState(Context context, String mac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = getRemoteDevice(mac);
        if (manager == null || device == null) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return manager.getConnectionState(device, BluetoothProfile.GATT);
    }

    public static boolean isDeviceConnected(Context context, String mac) {
        return getConnectionState(context, mac) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean isDeviceDisconnected(Context context, String mac) {
        return getConnectionState(context, mac) == BluetoothProfile.STATE_DISCONNECTED;
    }

    public static boolean isLe2MPhySupported(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isLe2MPhySupported();
    }

    public static boolean isLeCodedPhySupported(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isLeCodedPhySupported();
    }

    public static boolean isCharacteristicWritable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
    }

    public static boolean isCharacteristicNoRspWritable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }

    public static boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    public static boolean isCharacteristicNotifyable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    public static boolean isCharacteristicIndicatable(BluetoothGattCharacteristic characteristic) {
        return characteristic != null
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
    }

    /**
     * Clears the GATT service cache through the hidden BluetoothGatt#refresh().
     */
    public static boolean refreshGattCache(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Throwable e) {
            BluetoothLog.e(e);
            return false;
        }
    }
}
