/*
 * The checks run in a fixed order: context, BLE hardware feature, adapter, runtime permissions,
 * adapter switched on. The first failure decides the code. For example, Bluetooth switched off
 * together with a missing permission reports PERMISSION_DENIED.
 */
package com.brirotro.sdk.common.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks that BLE can be used now: 0 when it can, otherwise the SDK error code.
 */
public class BleRuntimeChecker {

    public static final int CHECK_RESULT_OK = 0;
    /** the phone has no BLE */
    public static final int BLE_NOT_SUPPORTED = 3001;
    /** Bluetooth is switched off */
    public static final int BLUETOOTH_NOT_ENABLED = 3004;
    /** a runtime permission is missing */
    public static final int PERMISSION_DENIED = 3005;

    public static int checkBleRuntime(Context context) {
        // A null context is reported as no BLE rather than throwing.
        if (context == null) {
            return BLE_NOT_SUPPORTED;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BLE_NOT_SUPPORTED;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BLE_NOT_SUPPORTED;
        }
        // On API 31 and up both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. On 23 to 30
        // fine location is needed instead. Below 23 no runtime check is made.
        if (Build.VERSION.SDK_INT >= 31) {
            if (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return PERMISSION_DENIED;
            }
        } else if (Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_DENIED;
        }
        // Bluetooth being on is checked only after all permissions pass.
        if (!adapter.isEnabled()) {
            return BLUETOOTH_NOT_ENABLED;
        }
        return CHECK_RESULT_OK;
    }
}
