/*
 * Each constant carries its numeric HCI code, and fromValue maps a raw status back to a constant
 * by a linear scan over values(). For example, fromValue(0x13) gives
 * REMOTE_USER_TERMINATED_CONNECTION.
 */
package com.brirotro.sdk.common.ble;

/**
 * HCI status codes that Android hands to BluetoothGattCallback#onConnectionStateChange.
 */
public enum HciStatus {
    SUCCESS(0x00),
    UNKNOWN_COMMAND(0x01),
    UNKNOWN_CONNECTION_IDENTIFIER(0x02),
    HARDWARE_FAILURE(0x03),
    PAGE_TIMEOUT(0x04),
    AUTHENTICATION_FAILURE(0x05),
    PIN_OR_KEY_MISSING(0x06),
    MEMORY_CAPACITY_EXCEEDED(0x07),
    CONNECTION_TIMEOUT(0x08),
    CONNECTION_LIMIT_EXCEEDED(0x09),
    CONNECTION_ALREADY_EXISTS(0x0B),
    COMMAND_DISALLOWED(0x0C),
    REMOTE_USER_TERMINATED_CONNECTION(0x13),
    REMOTE_DEVICE_TERMINATED_CONNECTION_LOW_RESOURCES(0x14),
    REMOTE_DEVICE_TERMINATED_CONNECTION_POWER_OFF(0x15),
    CONNECTION_TERMINATED_BY_LOCAL_HOST(0x16),
    LMP_RESPONSE_TIMEOUT(0x22),
    INSTANT_PASSED(0x28),
    CONNECTION_FAILED_ESTABLISHMENT(0x3E),
    GATT_ERROR(0x85),
    /**
     * This is the fallback that fromValue returns for any code not listed above, so callers never
     * get null.
     */
    UNKNOWN_STATUS_CODE(0xFFFF);

    public final int value;

    HciStatus(int value) {
        this.value = value;
    }

    public static HciStatus fromValue(int value) {
        for (HciStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN_STATUS_CODE;
    }
}
