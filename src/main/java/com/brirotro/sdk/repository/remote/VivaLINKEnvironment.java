package com.brirotro.sdk.repository.remote;

import com.brirotro.sdk.VitalClient;

/**
 * The cloud address and the fallback app credentials of an environment. Both are settings: the
 * address is the builder's "baseUrl" extra, else the system property "vitalsdk.baseUrl", else the
 * SDK cloud on this machine; the credentials are the system properties "vitalsdk.appId" and
 * "vitalsdk.appKey".
 */
public class VivaLINKEnvironment {
    private static final String DEFAULT_BASE_URL = "http://localhost:8091/";

    public static class App {
        public final String id;
        public final String key;

        App(String id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    /** The base address, always ending with "/". */
    public static String getBaseUrl(VitalClient.Environment environment) {
        String url = null;
        VitalClient.Builder builder = VitalClient.getInstance().getBuilder();
        if (builder != null) {
            url = builder.getExtra(VitalClient.Builder.Key.baseUrl);
        }
        if (url == null || url.isEmpty()) {
            url = System.getProperty("vitalsdk.baseUrl", DEFAULT_BASE_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static App getApp(VitalClient.Environment environment) {
        return new App(System.getProperty("vitalsdk.appId", ""), System.getProperty("vitalsdk.appKey", ""));
    }
}
