package com.brirotro.sdk.utils;

import android.content.Context;

import com.brirotro.sdk.common.utils.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK licence: a file the vendor issues and signs for one app, placed in the app's assets as
 * "vital_sdk.license". This build holds no key to verify a vendor signature, so a file that is
 * present cannot be accepted and counts as no licence; scan and connect stay refused (3401).
 */
public class LicenseUtils {
    public static final String LICENSE_FILE = "vital_sdk.license";

    public enum LicenseStatus {
        SUCCESS, LICENSE_NOT_EXISTS
    }

    public static class LicenseResult {
        private final LicenseStatus status;
        private String appId;
        private String appKey;
        private String id;

        LicenseResult(LicenseStatus status) {
            this.status = status;
        }

        public LicenseStatus getStatus() {
            return status;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getId() {
            return id;
        }
    }

    public static LicenseResult getLicenseResult(Context context) {
        try (InputStream in = context.getAssets().open(LICENSE_FILE)) {
            LogUtils.w("license file found but cannot be verified (" + in.available() + " bytes)");
        } catch (IOException e) {
            LogUtils.w("license file not exists: " + LICENSE_FILE);
        }
        return new LicenseResult(LicenseStatus.LICENSE_NOT_EXISTS);
    }
}
