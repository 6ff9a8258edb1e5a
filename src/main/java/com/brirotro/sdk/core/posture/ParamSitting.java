package com.brirotro.sdk.core.posture;

/**
 * Sitting calibration: the mean acceleration (gravity direction) measured while sitting upright.
 */
public class ParamSitting {
    public double x;
    public double y;
    public double z;
}
