package com.brirotro.sdk.core.posture;

/**
 * Lying calibration: the mean acceleration (gravity direction) measured while lying on the back.
 */
public class ParamLying {
    public double x;
    public double y;
    public double z;
}
