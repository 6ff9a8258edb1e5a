package com.brirotro.vdireader;

/**
 * Value types of the VV200 thermometer reader.
 */
public class VDIType {

    /** How a patch sends its readings: plain advertisement, encrypted (needs the password), or cached frames. */
    public enum DEVICE_TYPE {
        NORMAL,
        ENCRYPTED,
        CACHED
    }

    /** Result of {@link VDICommonBleReader#checkBle()}. */
    public enum CHECKBLE_STATUS_TYPE {
        RESULT_OK,
        SYSTEM_NOT_SUPPORT_BLE,
        SYSTEM_BLE_NOT_ENABLED,
        SYSTEM_LOCATION_NOT_ENABLED,
        SYSTEM_BLUETOOTH_SCAN_NOT_ENABLE,
        SYSTEM_BLUETOOTH_CONNECT_NOT_ENABLED
    }

    /** Whether a frame carries the live reading or a stored one. */
    public enum FRAME_STATUS {
        REALTIME,
        HISTORY
    }

    /** A patch reads low while it warms up on the skin; readings are NORMAL afterwards. */
    public enum TEMPERATURE_STATUS {
        WARMUP,
        NORMAL
    }

    public enum CHARGER_BATTERY_STATUS {
        NORMAL,
        LOW
    }

    public enum ABNORMAL_TEMPERATURE_STATUS {
    }
}
