package com.brirotro.sdk.base;

import java.util.UUID;

/**
 * GATT identifiers of the ECG patches: the data service with its notify (read) and write
 * characteristics, and the standard Device Information service.
 */
public class UuidInfo {
    public static final UUID UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHARACTER_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHARACTER_READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID UUID_SERVICE_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /** Model Number String: the patch's attribute table */
    public static final UUID UUID_CHARACTER_READ_DEVICE_INFO = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTER_READ_SN = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTER_READ_FIRMWARE_INFO = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHARACTER_READ_HARDWARE_INFO = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
}
