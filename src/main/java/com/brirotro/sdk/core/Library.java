package com.brirotro.sdk.core;

/**
 * Loads the SDK's native algorithm library (libbrirotro) once, before the first native call of
 * the core.* detectors and BrirotroLibrary.
 */
public class Library {

    public static final String LIBRARY_NAME = "brirotro";

    private static boolean loaded;

    public static synchronized void loadLibrary() {
        if (loaded) {
            return;
        }
        System.loadLibrary(LIBRARY_NAME);
        loaded = true;
    }
}
