package com.brirotro.sdk.core.posture;

/**
 * Posture states; the ordinal is what goes into the sample data and what the native detector
 * returns.
 */
public enum PostureState {
    posture_calculating,
    sitting_calibrating,
    lying_calibrating,
    upright,
    supine,
    prone,
    left_side,
    right_side;

    public static PostureState fromValue(int value) {
        PostureState[] values = values();
        return value >= 0 && value < values.length ? values[value] : posture_calculating;
    }
}
