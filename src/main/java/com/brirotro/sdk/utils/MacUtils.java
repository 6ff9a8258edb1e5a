package com.brirotro.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * This phone's Bluetooth address, as far as Android still tells it; otherwise its Android id,
 * so the value stays the same for one phone.
 */
public class MacUtils {

    public static String getMacAddress(Context context) {
        String mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }
}
