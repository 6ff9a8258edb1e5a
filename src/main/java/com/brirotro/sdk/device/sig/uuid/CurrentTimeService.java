/*
 * Holds the Bluetooth SIG UUID of the Current Time Service and of its Current Time characteristic
 * (0x2A2B), each parsed once from the standard 128-bit form.
 */
package com.brirotro.sdk.device.sig.uuid;

import java.util.UUID;

/** Current Time Service (0x1805). */
public class CurrentTimeService {
    public static final UUID uuid = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");

    public enum Characteristics {
        currentTime("00002a2b-0000-1000-8000-00805f9b34fb");

        private final UUID uuid;

        Characteristics(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUUID() {
            return uuid;
        }
    }
}
