/*
 * Maps one-byte protocol command codes to named values. Requests use 0xD_ codes and responses use
 * 0xC_ codes with the same low nibble.
 */
package device.ahtemp;

public enum CommandCode {
    Unknown(0x00),
    StartMeasuring(0xD1),
    SyncTime(0xD2),
    SyncData(0xD3),
    ClearData(0xD4),
    QueryStatus(0xD5),
    ConfigMode(0xD6),

    NewSyncTime(0xD8),
    NewSyncData(0xD9),
    NewStartMeasuring(0xDA),

    StartMeasuringResp(0xC1),
    SyncTimeResp(0xC2),
    SyncDataResp(0xC3),
    ClearDataResp(0xC4),
    QueryStatusResp(0xC5),
    ConfigModeResp(0xC6),

    NewSyncTimeResp(0xC8),
    NewSyncDataResp(0xC9),
    NewStartMeasuringResp(0xCA),

    ErrorDataResp(0xCE),
    ;

    private int code;

    CommandCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over all constants. Any unmatched code returns Unknown, never null.
     */
    public static CommandCode fromCode(int code) {
        for (CommandCode item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return Unknown;
    }

    public static CommandCode mapToSibling(CommandCode code) {
        if (code == ErrorDataResp) {
            return Unknown;
        }
        // Keeps the low nibble and forces the high nibble to D, so SyncDataResp 0xC3 becomes 0xD3,
        // SyncData. A request maps to itself.
        return fromCode((code.getCode() & 0x0F) | 0xD0);
    }
}
