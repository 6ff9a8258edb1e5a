/*
 * Holds the Bluetooth SIG UUIDs of the Device Information Service and its identification
 * characteristics. Each enum constant wraps one UUID parsed from its string when the enum loads,
 * and getUUID returns that same object. Callers can therefore pick a characteristic by constant
 * instead of repeating the strings.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

/** Device Information Service (0x180A). */
public class DeviceInfoService {
    public static final UUID uuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    public enum Characteristics {
        systemId("00002a23-0000-1000-8000-00805f9b34fb"),
        modelNumber("00002a24-0000-1000-8000-00805f9b34fb"),
        serialNumber("00002a25-0000-1000-8000-00805f9b34fb"),
        firmwareVersion("00002a26-0000-1000-8000-00805f9b34fb"),
        hardwareVersion("00002a27-0000-1000-8000-00805f9b34fb"),
        softwareVersion("00002a28-0000-1000-8000-00805f9b34fb"),
        manufacture("00002a29-0000-1000-8000-00805f9b34fb"),
        regulatoryCertificationDataList("00002a2a-0000-1000-8000-00805f9b34fb"),
        /**
         * PnP ID is 0x2A50, outside the consecutive 0x2A23 to 0x2A2A run of the other
         * characteristics.
         */
        PnPId("00002a50-0000-1000-8000-00805f9b34fb");

        private final UUID uuid;

        Characteristics(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUUID() {
            return uuid;
        }
    }
}
