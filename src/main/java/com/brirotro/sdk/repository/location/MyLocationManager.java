package com.brirotro.sdk.repository.location;

import android.content.Context;

import com.brirotro.sdk.open.config.LocationGrantConfig;

/**
 * Holds whether the app lets the SDK use the location, for the events it reports.
 */
public class MyLocationManager {
    private static final MyLocationManager INSTANCE = new MyLocationManager();
    private Context context;
    private LocationGrantConfig config = new LocationGrantConfig();

    public static MyLocationManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, LocationGrantConfig config) {
        this.context = context;
        if (config != null) {
            this.config = config;
        }
    }

    public boolean isGranted() {
        return config.allow;
    }
}
