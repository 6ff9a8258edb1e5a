package com.brirotro.sdk.dataparser.newparser.metaparser;

/**
 * Keys of the frame fields that only serve the parsing itself (time parts, CRC input and CRC value,
 * the acc layout), next to the DataType.DataKey keys that reach the sample.
 */
public class MetaType {
    public static final String PREFIX = "meta_";
    public static final String seconds = "meta_seconds";
    public static final String millis = "meta_millis";
    public static final String crc16_bytes = "meta_crc16_bytes";
    public static final String crc16_fw = "meta_crc16_fw";
    public static final String acc_length = "meta_acc_length";
    public static final String acc_times = "meta_acc_times";
    public static final String temperatureAndSteps = "meta_temperatureAndSteps";
    public static final String fwError = "fwError";
}
