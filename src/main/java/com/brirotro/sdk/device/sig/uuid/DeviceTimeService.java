/*
 * Holds the Bluetooth SIG UUID of the Device Time Service and of its Device Time characteristic
 * (0x2B90), each parsed once from the standard 128-bit form.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

/** Device Time Service (0x1847). */
public class DeviceTimeService {
    public static final UUID uuid = UUID.fromString("00001847-0000-1000-8000-00805f9b34fb");

    public enum Characteristics {
        deviceTime("00002b90-0000-1000-8000-00805f9b34fb");

        private final UUID uuid;

        Characteristics(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUUID() {
            return uuid;
        }
    }
}
