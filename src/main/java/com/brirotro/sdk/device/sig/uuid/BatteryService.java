/*
 * Holds the Bluetooth SIG UUID of the Battery Service and of its Battery Level characteristic
 * (0x2A19), each parsed once from the standard 128-bit base form.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

/** Battery Service (0x180F). */
public class BatteryService {
    public static final UUID uuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    public enum Characteristics {
        batteryLevel("00002a19-0000-1000-8000-00805f9b34fb");

        private final UUID uuid;

        Characteristics(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUUID() {
            return uuid;
        }
    }
}
