package com.brirotro.vdireaderimpl;

/**
 * Hex markers that tell the advertisements of the VV200 family apart (scan records are compared
 * as lowercase hex). The patch and its charger advertise the 128-bit service UUIDs that
 * {@link VDIBleThermometerL#createScanFilters()} scans for (8f000104-… for the patch, 8f000103-…
 * for the charger), written little-endian, so their first four bytes show up reversed; the first
 * generation patch advertises as an iBeacon (Apple company id 0x004C, type 0x02, length 0x15).
 */
class ScanMarkers {

    static final String V2_SIGNATURE = "0401008f";

    static final String CHARGER_SIGNATURE = "0301008f";

    static final String LEGACY_SIGNATURE = "4c000215";
}
