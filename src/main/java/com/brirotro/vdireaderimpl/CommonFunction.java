package com.brirotro.vdireaderimpl;

import android.content.SharedPreferences;

/**
 * Preference store of the reader (per-patch offsets and nonces).
 */
class CommonFunction {

    private static SharedPreferences preferences;

    static void setApplicationSharedPreference(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    static float getFloatPreferenceValue(String key, float defaultValue) {
        return preferences == null ? defaultValue : preferences.getFloat(key, defaultValue);
    }

    static void saveFloatPreferenceValue(String key, float value) {
        if (preferences != null) {
            preferences.edit().putFloat(key, value).apply();
        }
    }

    static void saveStringPreferenceValue(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
