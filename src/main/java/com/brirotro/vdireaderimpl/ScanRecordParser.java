package com.brirotro.vdireaderimpl;

import com.brirotro.vdireader.VDIType;

import device.info.ChargerInfo;

/**
 * Reads the plain fields of VV200 advertisements (scan records as 62 hex digits).
 */
class ScanRecordParser {

    /** Model prefix printed before the serial of a second generation (V2.0) patch and its charger. */
    static final String V2_PREFIX = "V20";

    /** Model prefix of the first generation and of the encrypted/cached patches. */
    static final String PREFIX = "F53";

    /**
     * The id printed on a patch (and in its QR code, with "/" for ".") is its model prefix, a dot
     * and the eight digits that the patch advertises in four BCD bytes.
     */
    static String parseSerial(String raw, boolean v2) {
        return (v2 ? V2_PREFIX : PREFIX) + "." + raw.toUpperCase();
    }

    /**
     * Charger record: after the service UUID (bytes 3-20) come length and type (21, 22), the
     * firmware version as two nibbles (23), the serial of the docked patch (24-27), the inverted
     * temperature offset (28-29, read by the reader itself) and the battery code (30, 0x01 = low).
     */
    static ChargerInfo parseChargerInfo(String scanRecord) {
        String serial = parseSerial(scanRecord.substring(48, 56), true);
        String version = "V" + Integer.parseInt(scanRecord.substring(46, 47), 16) + "."
                + Integer.parseInt(scanRecord.substring(47, 48), 16);
        VDIType.CHARGER_BATTERY_STATUS battery = Integer.parseInt(scanRecord.substring(60, 62), 16) == 0x01
                ? VDIType.CHARGER_BATTERY_STATUS.LOW : VDIType.CHARGER_BATTERY_STATUS.NORMAL;
        return new ChargerInfo(serial, version, battery, 0.28f);
    }
}
