package com.brirotro.sdk.data.stream.packagelost;

/**
 * Tells whether two one-second samples of a stream follow each other: the same gap rule as
 * PackageLostInterceptor (a later sample less than 1500 ms after the previous one).
 */
public class PackageValidator {

    public boolean isDisContinuous(long time, long preTime) {
        long delta = time - preTime;
        return delta <= 0 || delta >= 1500;
    }
}
