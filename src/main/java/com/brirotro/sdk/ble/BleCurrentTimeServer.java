/*
 * A singleton GATT server. init opens it once and adds a primary Current Time Service with one
 * readable characteristic. A read of that characteristic is answered with getByteTime; a read of
 * anything else gets GATT_READ_NOT_PERMITTED. Nothing is answered until init has run.
 */
package com.brirotro.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.brirotro.sdk.common.utils.log.LogUtils;
import com.brirotro.sdk.device.sig.uuid.CurrentTimeService;

import java.util.Calendar;

/**
 * A GATT server on the phone offering the Current Time Service, so that devices which set their
 * clock from the phone can read it. getByteTime gives the 10-byte Current Time value.
 */
public class BleCurrentTimeServer {

    private static final BleCurrentTimeServer INSTANCE = new BleCurrentTimeServer();

    private BluetoothGattServer server;

    public static BleCurrentTimeServer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Returns only when a server already exists, so an init that failed earlier can be
        // retried.
        if (server != null) {
            return;
        }
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // Without a BluetoothManager, server stays null and the next init tries again.
            if (manager == null) {
                return;
            }
            server = manager.openGattServer(context, new BluetoothGattServerCallback() {
                @Override
                public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                        BluetoothGattCharacteristic characteristic) {
                    if (CurrentTimeService.Characteristics.currentTime.getUUID().equals(characteristic.getUuid())) {
                        // The offset is ignored: the whole value is always sent at offset 0.
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, getByteTime());
                    } else {
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, 0, null);
                    }
                }
            });
            // openGattServer may return null, for example when Bluetooth is off; no service is
            // added then.
            if (server == null) {
                return;
            }
            BluetoothGattService service = new BluetoothGattService(CurrentTimeService.uuid,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(CurrentTimeService.Characteristics.currentTime.getUUID(),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            server.addService(service);
        } catch (SecurityException e) {
            // A SecurityException, such as a missing Bluetooth permission, is logged instead of
            // thrown.
            LogUtils.w("BleCurrentTimeServer", "no permission to open the GATT server: " + e.getMessage());
        }
    }

    /**
     * Current Time: year (LE16), month, day, hours, minutes, seconds, day of week (Monday = 1),
     * fractions of 1/256 s, adjust reason (0).
     */
    public static byte[] getByteTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar counts Sunday as 1 and Saturday as 7. Example: Sunday gives (1+5)%7+1 = 7, and
        // Monday gives (2+5)%7+1 = 1.
        int dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The year is written low byte first. The month gets +1 because Calendar months start at
        // 0. The fraction is ms*256/1000, so 500 ms gives 128.
        return new byte[]{(byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND), (byte) dayOfWeek,
                (byte) (c.get(Calendar.MILLISECOND) * 256 / 1000), 0};
    }
}
