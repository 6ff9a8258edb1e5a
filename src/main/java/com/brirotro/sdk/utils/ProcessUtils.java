/*
 * Finds the name of the running process. On Android 9 and later it asks the platform; otherwise it
 * matches this pid among the running app processes. Callers use the name to tell the main process
 * apart.
 */
package com.brirotro.sdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ProcessUtils {

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Null when the activity manager, its process list or a matching pid is missing;
        // isMainProcess then treats the process as the main one.
        return null;
    }

    /** True in the app's main process (whose name is the package name), or when it is unknown. */
    public static boolean isMainProcess(Context context) {
        String name = getCurrentProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }
}
