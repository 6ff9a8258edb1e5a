package com.brirotro.sdk.device.vv330;

/**
 * 数据流模式
 * - DualMode 支持Rts和数据同时处理
 * - LiveMode 支持实时心率和数据同时处理
 * - None 无实时心率
 */
public enum DataStreamMode {

    None(0),
    DualMode(1),
    LiveMode(2),
    FullDualMode(3),
    RTSMode(4),
    /**
     * Sentinel returned by forNumber for unknown numbers. getNumber throws for it.
     */
    UNRECOGNIZED(-1);

    private final int value;

    private DataStreamMode(int value) {
        this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static DataStreamMode valueOf(int value) {
        return forNumber(value);
    }

    /**
     * Never returns null. An unmatched number, including -1, yields UNRECOGNIZED.
     */
    public static DataStreamMode forNumber(int value) {
        for (DataStreamMode m : values()) {
            if (m.value == value) {
                return m;
            }
        }
        return UNRECOGNIZED;
    }

    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

}
