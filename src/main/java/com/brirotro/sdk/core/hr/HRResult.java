package com.brirotro.sdk.core.hr;

/**
 * One answer of the native HR calculator: the RR intervals after artifact correction, whether any
 * was replaced, and the heart rate of the accepted history (-401 while unknown).
 */
public class HRResult {
    public int[] dest_rri;
    public boolean is_modified;
    public int hr;
}
