package com.brirotro.sdk.utils;

import com.brirotro.sdk.open.config.NetworkGrantConfig;

/**
 * Holds whether the app lets the SDK read network information.
 */
public class NetworkUtils {
    private static NetworkGrantConfig grantConfig = new NetworkGrantConfig();

    public static void initGrantConfig(NetworkGrantConfig config) {
        if (config != null) {
            grantConfig = config;
        }
    }

    public static boolean isGranted() {
        return grantConfig.allow;
    }
}
