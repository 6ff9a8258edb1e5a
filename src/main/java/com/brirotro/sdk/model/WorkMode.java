package com.brirotro.sdk.model;

/**
 * VV310 working modes, numbered 0 to 3 as the patch reports them.
 */
public enum WorkMode {
    ZERO_ECGACC(0), ONE_RRIACC(1), TWO_RRIECG(2), THREE_RRI(3);

    private final int value;

    WorkMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WorkMode valueOf(int value) {
        for (WorkMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}
