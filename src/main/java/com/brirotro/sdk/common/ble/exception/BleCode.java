package com.brirotro.sdk.common.ble.exception;

import com.brirotro.sdk.common.ble.BleRuntimeChecker;

public class BleCode {
    public static final int BLUETOOTH_NOT_ENABLED = BleRuntimeChecker.BLUETOOTH_NOT_ENABLED;
}
