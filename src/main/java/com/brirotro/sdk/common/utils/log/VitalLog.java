package com.brirotro.sdk.common.utils.log;

import android.content.Context;
import android.util.Log;

/**
 * Starts the SDK's logging (LogUtils and its files) and prints plain logcat lines under the tag
 * "VitalLog", apart from LogUtils' levels and files.
 */
public class VitalLog {
    private static final String TAG = "VitalLog";
    private static String packageName = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
        LogUtils.init(context);
    }

    public static void printI(String msg) {
        Log.i(TAG, packageName + ": " + msg);
    }

    public static void printD(String msg) {
        Log.d(TAG, packageName + ": " + msg);
    }
}
