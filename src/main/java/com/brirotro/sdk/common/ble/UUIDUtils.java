package com.brirotro.sdk.common.ble;

import java.util.UUID;

public class UUIDUtils {

    private static final String BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    /**
     * The first 32 bits of a UUID as 8 hex digits; for a SIG UUID this is the assigned number.
     */
    public static String to32BitsString(UUID uuid) {
        if (uuid == null) {
            return "null";
        }
        return String.format("%08x", uuid.getMostSignificantBits() >>> 32);
    }

    public static UUID makeUUID(int value) {
        return UUID.fromString(String.format("%08x", value) + BASE_UUID_SUFFIX);
    }
}
