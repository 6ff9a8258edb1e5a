package com.brirotro.sdk;

/**
 * The build flags of this module (a release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
