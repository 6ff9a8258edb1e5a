package com.brirotro.sdk.constant;

/**
 * Fixed names of the SDK.
 */
public class VitalConstant {
    /** The SDK's folder under the app's data folder (persistent sample queues live in its cache). */
    public static final String VITALSDK_ROOT_DIR = "vitalsdk";
}
